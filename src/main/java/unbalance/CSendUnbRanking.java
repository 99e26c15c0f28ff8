/*
 * Sends one HTTP request, either a GET or a JSON POST or PUT, on an AsyncTask worker thread and
 * returns the response text to a Callback on the UI thread. execute passes the request body as its
 * first parameter. doInBackground writes that body for POST and PUT, stores the status code in
 * m_resCode and reads the reply with convertToString. No Authorization header is sent.
 * onPostExecute hands the text or null, together with the status code, to the callback.
 */
package unbalance;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CSendUnbRanking extends AsyncTask<String, Void, String> {
	interface Callback{
		void onFinished( CSendUnbRanking task, String s, int res_code);
	}
	static final int SEND_TYPE_GET  = 0;
	static final int SEND_TYPE_POST = 1;
	static final int SEND_TYPE_PUT  = 2;
	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = -1;
	static final int RESULT_CANCEL = -2;		//キャンセルされた
	static final int MAX_SIZE = 1024*1024;		//最大1MB
	private String m_url;
	private Callback m_cb;
	private int m_type;
	private int m_resCode;
	private int m_total;
	private int m_size;
	private int m_ErrCode;

	static void TRACE(String s, Object... parm) {Main.TRACE(s, parm);}
	static void STACK(Exception e) {e.printStackTrace();}

	public CSendUnbRanking(int type, String url, Callback cb){
		m_cb = cb;
		// Stays RESULT_CANCEL until a status is read, and is only logged.
		m_ErrCode = RESULT_CANCEL;
		m_type = type;
		m_url = url;
		m_resCode = -1;
	}

	// 応答文字列から文字だけ取り出す
	public String convertToString(InputStream is) throws IOException{
		StringBuffer sb = new StringBuffer();

		TRACE("通過");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		while((line = reader.readLine()) != null){sb.append(line);}
		try { is.close(); }catch(Exception e){
			TRACE("通過2");
			TRACE(">%s<",e.getMessage());
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder result = null;
		URL url;
		HttpURLConnection connection = null;
		try{

			result = new StringBuilder();
			m_total = 0;
			try{
				url = new URL(m_url);
			}catch(Exception e){
				STACK(e);
				return null;
			}
			connection = (HttpURLConnection) url.openConnection();
			// A type that matches no case keeps HttpURLConnection's default of GET and writes no
			// body.
			switch(m_type){
				case SEND_TYPE_POST:
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					connection.setDoOutput(true);
					break;
				case SEND_TYPE_PUT:
					connection.setRequestMethod("PUT");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					connection.setDoOutput(true);
					break;
				case SEND_TYPE_GET:
					connection.setRequestMethod("GET");
					break;
			}
			connection.setUseCaches(false);
			connection.setConnectTimeout(10000);
			// A timeout in either step reaches the general Exception branch, which returns null.
			connection.setReadTimeout(10000);
			connection.connect();

			if(m_type==SEND_TYPE_POST || m_type==SEND_TYPE_PUT){
				OutputStream os = connection.getOutputStream();
				PrintStream ps = new PrintStream(connection.getOutputStream());
				// params[0] must exist for POST and PUT.
				ps.print(params[0]);
				ps.close();
				os.close();
			}
			m_resCode = connection.getResponseCode();
			TRACE("レスポンスコード: %d", m_resCode);
			m_ErrCode = RESULT_OK;
			m_size = connection.getContentLength();
			TRACE("コンテンツサイズ: %d",m_size);
			result = new StringBuilder(convertToString(connection.getInputStream()));
			TRACE("取得テキスト>> %s", result);
		}catch(FileNotFoundException e){
			// Reached for error statuses that HttpURLConnection reports with
			// FileNotFoundException. m_resCode is already set, so the callback gets the status
			// with any error body.
			result = null;
			try{
				// An error answer with no body has a null error stream, and result stays null.
				InputStream error = connection.getErrorStream();
				if(error!=null) result = new StringBuilder(convertToString(error));
			}catch(IOException e2){
				// 読み取れなかったときは null を返す
			}
			TRACE("FileNotFoundException 取得テキスト>> %s", result);

		}catch(Exception e){
			TRACE("Exception>>");
			TRACE("%s",e.toString());
			TRACE("%s",e.getLocalizedMessage());
			StackTraceElement[] st = e.getStackTrace();
			int size = Math.min(st.length, 3);
			for(int i=0; i<size; i++) TRACE("%d >> %s",i,st[i]);
			STACK(e);
			// result exists before anything here can throw, so this branch returns null.
			if(result!=null)return null;
		}finally{
			if(connection!=null){
				try{connection.disconnect();}catch(Exception e){
					STACK(e);
				}
			}
		}
		return result != null ? result.toString() : null;
	}
	@Override
	protected void onPostExecute(String result){
		TRACE("コンテンツサイズ: %d  total: %d",m_size,m_total);
		TRACE("結果:レスポンスコード %d >> %s", m_resCode, result);
		TRACE("エラーコード: %d",m_ErrCode);
		if(m_cb!=null){
			// result is null on failure, and m_resCode stays -1 when no status was read.
			m_cb.onFinished(this, result, m_resCode);
		}
	}

}
