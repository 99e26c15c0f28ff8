/*
 * Runs one HTTP GET, POST or PUT request on an AsyncTask worker thread and hands the response text
 * to a Callback on the UI thread. The constructor fixes the method, the URL, the Authorization
 * token and the body type, and execute passes the request body as its first parameter.
 * doInBackground opens the connection, writes the body for POST and PUT, stores the status code in
 * m_resCode and reads the reply through convertToString. onPostExecute then passes the text or
 * null, together with that status code, to the callback.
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

public class CHttpURLConnectionAsync extends AsyncTask<String, Void, String> {
	/**
	 * Receives the task itself, the response text or null, and the HTTP status code, which stays
	 * -1 when no status was read.
	 */
	interface Callback{
		void onFinished( CHttpURLConnectionAsync task, String s, int res_code);
	}
	static final int SEND_TYPE_GET  = 0;
	static final int SEND_TYPE_POST = 1;
	static final int SEND_TYPE_PUT  = 2;
	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = -1;
	static final int RESULT_CANCEL = -2;		//キャンセルされた
	static final int MAX_SIZE = 1024*1024;		//最大1MB
	static final int CT_JSON = 0;				//Content-Type: がapplication/x-www-form-urlencodedじゃない
	static final int CT_URLENCODED = 1;			//Content-Type: がapplication/x-www-form-urlencoded
	static final int HT_BEARER		= 0;
	static final int HT_BASIC		= 1;
	private String m_url;
	private Callback m_cb;
	private int m_type;
	private int m_resCode;
	private int m_total;
	private int m_size;
	private int m_ErrCode;
	private int m_bodyType;		//Content-Typeヘッダ CT_JSON/CT_URLENCODED
	private int m_headerType;	//authorization HT_BEARER/HT_BASIC
	private String m_header;

	static void TRACE(String s, Object... parm) {Main.TRACE(s, parm);}
	static void STACK(Exception e) {e.printStackTrace();}

	public CHttpURLConnectionAsync(int type, String url, String header, int bodyType, int headerType, Callback cb){
		m_cb = cb;
		// Stays RESULT_CANCEL until a status code has been read, and is only ever logged.
		m_ErrCode = RESULT_CANCEL;
		m_type = type;
		m_url = url;
		m_resCode = -1;
		m_bodyType = bodyType;
		m_header = header;
		m_headerType = headerType;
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
				// A malformed URL ends the task with null; the finally block still runs, with
				// connection still null.
				return null;
			}
			connection = (HttpURLConnection) url.openConnection();
			// A type that matches no case sets no method, so the connection keeps
			// HttpURLConnection's default of GET and no body is written.
			switch(m_type){
			case SEND_TYPE_POST:
				connection.setRequestMethod("POST");
				if(m_bodyType==CT_URLENCODED){
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				} else {
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				}
				connection.setDoOutput(true);
				break;
			case SEND_TYPE_PUT:
				connection.setRequestMethod("PUT");
				if(m_bodyType==CT_URLENCODED){
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				} else {
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				}
				connection.setDoOutput(true);
				break;
			case SEND_TYPE_GET:
				connection.setRequestMethod("GET");
				break;
			}

			if (m_header!=null) {
				if (m_headerType == HT_BEARER) {
					connection.setRequestProperty("Authorization", "Bearer " + m_header);
				} else {
					connection.setRequestProperty("Authorization", "Basic " + m_header);
				}
			}

			connection.setUseCaches(false);
			// The connect and read steps each give up after 10 seconds; a timeout lands in the
			// general Exception branch, which returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();

			if(m_type==SEND_TYPE_POST || m_type==SEND_TYPE_PUT){
				OutputStream os = connection.getOutputStream();
				PrintStream ps = new PrintStream(connection.getOutputStream());
				// params[0] is the request body, so POST and PUT need at least one parameter.
				ps.print(params[0]);
				ps.close();
				os.close();
			}
			m_resCode = connection.getResponseCode();
			TRACE("レスポンスコード: %d", m_resCode);
			m_ErrCode = RESULT_OK;
			// This is -1 when the server sends no length, and it is only logged.
			m_size = connection.getContentLength();
			TRACE("コンテンツサイズ: %d",m_size);
			result = new StringBuilder(convertToString(connection.getInputStream()));
			TRACE("取得テキスト>> %s", result);
		}catch(FileNotFoundException e){
			// Reached when HttpURLConnection reports an error status this way. m_resCode already
			// holds the status, so the callback gets it together with any error body.
			result = null;
			try{
				// getErrorStream is null when the error answer has no body, and result stays null.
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
			// result was created before anything here could throw, so this branch returns null.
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
			// Runs on the UI thread. result is null on every failure except an error status whose
			// body could be read.
			m_cb.onFinished(this, result, m_resCode);
		}
	}

}
