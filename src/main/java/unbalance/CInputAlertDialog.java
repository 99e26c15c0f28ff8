/*
 * Shows a modal text-input AlertDialog and reports the trimmed entry, or a cancel, to a Callback.
 * start picks one of three builders by type: a name change allows 10 characters, a game ID 9, and
 * every other type opens the takeover password dialog with 8. Each builder attaches a
 * length-limited EditText and two buttons. OK trims the text with trimWhitespace and sends it with
 * RESULT_OK, and Cancel sends null with RESULT_CANCEL.
 */
package unbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

public class CInputAlertDialog{
	/**
	 * s is the trimmed text on RESULT_OK, which can be empty, and null on RESULT_CANCEL.
	 */
	interface Callback{
		void onFinished(String s, int res_code);
	}
	static final int TYPE_NAME_CHANGE = 0;
	static final int TYPE_GAMEID = 1;
	static final int TYPE_TAKEOVER_PASS = 2;
	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = -1;
	static final int RESULT_CANCEL = -2;		//キャンセルされた
	private Context m_this;
	private Callback m_cb;

	private Activity activity(){return (Activity)m_this;}
	/**
	 * 文字列の前後から空白類を除去
	 */
	public static String trimWhitespace(String s)
	{
		// Null stays null, and an empty string is returned unchanged.
		if ( s == null ) return null;

		int len = s.length();
		if ( len == 0 ) return s;

		int st = 0;
		char[] val = s.toCharArray();	// 文字配列の取得

		while ( st < len && ( val[st] <= '\u0020' || val[st]=='\u00A0' || val[st]=='\u3000' ) ) st++;
		while ( st < len && ( val[len-1] <= '\u0020' || val[len-1]=='\u00A0' || val[len-1]=='\u3000' ) ) len--;
		// When nothing was trimmed, the same instance is returned.
		if( st>0 || len<s.length() ) s = s.substring(st,len);
		return s;
	}

	/**
	 * constructor
	 * @param app_this アプリインスタンス
	 */
	public CInputAlertDialog(Context app_this, Callback cb){
		// The same context builds both the EditText and the AlertDialog in every dialog.
		m_this = app_this;
		m_cb = cb;
	}

	public void start(String title, String msg, String ok, String cancel, int type){
		// Only 0 and 1 are tested, so any other value, unknown ones included, opens the takeover
		// password dialog.
		if(type==TYPE_NAME_CHANGE) {
			alertDialogInputName(title, msg, ok, cancel);
		}else if(type==TYPE_GAMEID){
			alertDialogInputGameid(title, msg, ok, cancel);
		}else{
			alertDialogInputTakeoverPass(title, msg, ok, cancel);
		}
	}

	/*
	 * 名前を変更
	 */
	private void alertDialogInputName(String title, String msg, String ok, String cancel) {
		final EditText editView = new EditText(m_this);
		InputFilter[] filters = new InputFilter[1];
		//入力文字数を１０に制限する。
		filters[0] = new InputFilter.LengthFilter(10);
		// The filter rejects typed or pasted text beyond the limit, and trimming can only shorten
		// the text, so the callback never gets more than 10 characters.
		editView.setFilters(filters);
		// 入力エリアを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(m_this);
		builder.setTitle(title);// タイトル
		builder.setMessage(msg);// メッセージ
		builder.setView(editView);// 入力エリア
		// Because back presses and outside touches are ignored, the dialog closes only through OK
		// or Cancel.
		builder.setCancelable(false);// アラートダイアログ以外をタッチできないようにする
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OKを押した後の処理
				// 入力エリアに入力された文字を取得する
				String s = editView.getText().toString();
				s = trimWhitespace(s);
				if (m_cb != null) {
					m_cb.onFinished(s, RESULT_OK);
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// キャンセルを押した後の処理
				switch(which){
					case DialogInterface.BUTTON_NEGATIVE:
						if (m_cb != null) {
							m_cb.onFinished(null, RESULT_CANCEL);
						}
						break;
				}
			}
		});
		// show returns at once, and the result arrives later through m_cb from the button's click
		// handler on the UI thread.
		builder.show();
	}

	/*
	 * GAME ID を入力
	 */
	private void alertDialogInputGameid(String title, String msg, String ok, String cancel) {
		// Same flow as the name dialog but with a 9-character limit; each dialog has its own copy
		// of the handlers, so a change to one does not reach the others.
		final EditText editView = new EditText(m_this);
		InputFilter[] filters = new InputFilter[1];
		//入力文字数を９に制限する。
		filters[0] = new InputFilter.LengthFilter(9);
		editView.setFilters(filters);
		// 入力エリアを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(m_this);
		builder.setTitle(title);// タイトル
		builder.setMessage(msg);// メッセージ
		builder.setView(editView);// 入力エリア
		builder.setCancelable(false);// アラートダイアログ以外をタッチできないようにする
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OKを押した後の処理
				// 入力エリアに入力された文字を取得する
				String s = editView.getText().toString();
				s = trimWhitespace(s);
				if (m_cb != null) {
					m_cb.onFinished(s, RESULT_OK);
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// キャンセルを押した後の処理
				switch(which){
					case DialogInterface.BUTTON_NEGATIVE:
						if (m_cb != null) {
							m_cb.onFinished(null, RESULT_CANCEL);
						}
						break;
				}
			}
		});
		builder.show();
	}

	/*
	 * 引き継ぎパスワードを入力
	 */
	private void alertDialogInputTakeoverPass(String title, String msg, String ok, String cancel) {
		// Same flow with an 8-character limit. The entry is trimmed like the others, so blanks
		// typed at either end of a password are dropped.
		final EditText editView = new EditText(m_this);
		InputFilter[] filters = new InputFilter[1];
		//入力文字数を８に制限する。
		filters[0] = new InputFilter.LengthFilter(8);
		editView.setFilters(filters);
		// 入力エリアを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(m_this);
		builder.setTitle(title);// タイトル
		builder.setMessage(msg);// メッセージ
		builder.setView(editView);// 入力エリア
		builder.setCancelable(false);// アラートダイアログ以外をタッチできないようにする
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OKを押した後の処理
				// 入力エリアに入力された文字を取得する
				String s = editView.getText().toString();
				s = trimWhitespace(s);
				if (m_cb != null) {
					m_cb.onFinished(s, RESULT_OK);
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// キャンセルを押した後の処理
				switch(which){
					case DialogInterface.BUTTON_NEGATIVE:
						if (m_cb != null) {
							m_cb.onFinished(null, RESULT_CANCEL);
						}
						break;
				}
			}
		});
		builder.show();
	}
}
