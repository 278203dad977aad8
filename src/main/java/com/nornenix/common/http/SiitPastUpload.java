/*
 * Uploads an invoice image and its data to a server with OkHttp, and deletes uploaded entries,
 * reporting results through listener interfaces. startUpload first asks for an upload ticket; when
 * the reply's result is "1", it stores the ticket in the config model and chains into uploadFile,
 * which posts the image and info as a multipart form. OkHttp callbacks run off the constructing
 * thread, so each result becomes a Message for mHandler, whose what code picks the listener
 * method: 0, 2 and 3 go to UploadListen, 4 and 5 to DeleteListen, 8 and 9 to DownFileListen. Each
 * upload failure reported by a callback sets the PhotoModel status to "3", and a finished upload
 * sets it to "1".
 */
package com.nornenix.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SiitPastUpload {

	/**
	 * Used only to read string resources for error text.
	 */
	private Context mContext;
	
	public SiitPastUpload(Context mContext) {
		super();
		this.mContext = mContext;
	}

	private UploadListen upLoadListen;
	public void setUpLoadListen(UploadListen upLoadListen) {
		this.upLoadListen = upLoadListen;
	}

	/**
	 * Each listener is optional; mHandler skips a callback whose listener is null.
	 */
	public interface UploadListen {
        void starUpload(String msg);
        void errorUpload(String msg);
        void finishUpload(PhotoModel pm);
    }
	
	private DeleteListen deleteListen;
	public void setDeleteListen(DeleteListen deleteListen) {
		this.deleteListen = deleteListen;
	}

	public interface DeleteListen {
        void errorDelete(String msg);
        void finishDelete(PhotoModel pm);
    }
	
	private DownFileListen downFileListen;
	public void setDownFileListen(DownFileListen downFileListen) {
		this.downFileListen = downFileListen;
	}

	public interface DownFileListen {
        void errorDown(String msg);
        void finishDown(PhotoModel pm);
    }

    /**
     * 获取上传ticket
     */
    public void startUpload(PhotoModel pm) {

        // 创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // No body is set, so OkHttp sends this as a GET; the headers carry the login ticket and
        // binding values from the config model.
        Request request = new Request.Builder()
                .url(pm.getConfigModel().getServerurl()+"/appserver/allService")
                .addHeader("optype", "4")
                .addHeader("loginticket", pm.getConfigModel().getLoginkey())
                .addHeader("bindbarcode", pm.getConfigModel().getBarcode())
                .addHeader("plugparam", pm.getConfigModel().getPlugparam())
                .addHeader("typecode", pm.getConfigModel().getTypecode())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            	pm.setStatus("3");
            	sendMsg(2,e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            	// The HTTP status code is not examined; any body, including an error page, is
            	// judged only by its JSON content.
            	String string = response.body().string();
                if(!string.isEmpty()) {
                	JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(string);
						String result = jsonObject.optString("result", "");
						String errmsg = jsonObject.optString("errmsg", "");
						// The upload starts only from here, after the ticket is stored, so
						// uploadFile always sees a fresh ticket on this path.
						if(result.equals("1")) {
							pm.getConfigModel().setUploadticket(jsonObject.optString("uploadticket"));
							uploadFile(pm);
						}
						else {
							pm.setStatus("3");
							sendMsg(2,errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						pm.setStatus("3");
						// A non-JSON reply is reported as the raw body followed by the parse
						// error.
						sendMsg(2,string+e.toString());
					}
                }
                else {
                	pm.setStatus("3");
                	sendMsg(2,mContext.getString(R.string.siit_str_errnull));
                }
            }
        });
    }

    /**
     * 删除上传的信息
     * @param pm
     */
	public void deleteFile(PhotoModel pm,boolean isdelete) {

        // 创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
		// With isdelete false, barcode, userAccount and typecode go as empty strings and only
		// imgkey names the entry; the request is a GET.
		Request request = new Request.Builder()
				.url(pm.getConfigModel().getServerurl()+"/app/info/deleteInfo.do")
				.header("barcode", isdelete ? pm.getConfigModel().getBarcode() : "")
				.header("userAccount", isdelete ? pm.getConfigModel().getUseraccount() : "")
		        .header("imgkey", pm.getImgkey())
		        .header("typecode", isdelete ? pm.getConfigModel().getTypecode() : "")
		        .build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendMsg(4,e.toString());
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
			    if(!string.isEmpty()) {
			    	JSONObject jsonObject;
			        try {
						jsonObject = new JSONObject(string);
						String result = jsonObject.optString("result", "");
						String errmsg = jsonObject.optString("errmsg", "");
						// Success posts the PhotoModel itself, not a String, so it bypasses
						// sendMsg and uses what 5 for finishDelete.
						if(result.equals("1")) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = pm;
							mHandler.sendMessage(msg);
						}
						else {
							sendMsg(4,errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendMsg(4,string+e.toString());
					}
				}
			    else {
			    	sendMsg(4,mContext.getString(R.string.siit_str_errnull));
			    }
			}
		});
	}

    /**
     * 上传凭证
     */
    public void uploadFile(final PhotoModel pm) {
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg; charset=utf-8");
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        // The file part is added only for a non-empty image path; without it the form still
        // carries both info fields.
        if(!pm.getImgpath().isEmpty()) {
            File file = new File(pm.getImgpath());
            RequestBody fileBody = MultipartBody.create(MEDIA_TYPE_JPEG, file);
            multipartBodyBuilder.addFormDataPart("file", file.getName(), fileBody);
        }
        multipartBodyBuilder.setType(MultipartBody.FORM);
        // The string form of the image array info is sent as the invoiceinfo field.
        multipartBodyBuilder.addFormDataPart("invoiceinfo", pm.getImgArrayInfo().toString());
        multipartBodyBuilder.addFormDataPart("ocrinvoiceinfo", pm.getOcrInfo());
        RequestBody requestBody = multipartBodyBuilder.build();
        try {
            Request request = new Request.Builder()
                    .url(pm.getConfigModel().getServerurl()+"/app/img-upload.do")
                    .header("optype", "1")
                    .header("opparam", "")
                    .header("bindbarcode", pm.getConfigModel().getBarcode())
                    .header("uploadticket", pm.getConfigModel().getUploadticket())
                    .header("imagecount", "")
                    .header("imgkey", pm.getImgkey())
                    .header("imageindex", pm.getUpIndex()+"")
                    .header("imgwid", "")
                    .header("imghei", "")
                    .header("plugparam", pm.getConfigModel().getPlugparam())
                    .header("typecode", pm.getConfigModel().getTypecode())
                    .header("loginticket", pm.getConfigModel().getLoginkey())
                    .post(requestBody)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                	pm.setStatus("3");
                	sendMsg(2,e.toString());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                	String string = response.body().string();
                    if(!string.isEmpty()) {
                    	JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(string);
							String result = jsonObject.optString("result", "");
							String errmsg = jsonObject.optString("errmsg", "");
							if(result.equals("1")) {
								// Status takes the result value itself, which is "1" in this
								// branch.
								pm.setStatus(result);
								Message msg = new Message();
								msg.what = 3;
								msg.obj = pm;
						        mHandler.sendMessage(msg);
							}
							else {
								pm.setStatus("3");
								sendMsg(2,errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pm.setStatus("3");
							sendMsg(2,string+e.toString());
						}
                    }
                    else {
                    	pm.setStatus("3");
                    	sendMsg(2,mContext.getString(R.string.siit_str_errnull));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built without a Looper argument, so the constructing thread must have a Looper; callbacks
     * for what codes 0 to 9 run there.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
		        if(upLoadListen!=null) {
		        	upLoadListen.starUpload((String)msg.obj);
		        }
		        break;
			case 2:
		        if(upLoadListen!=null) {
		        	upLoadListen.errorUpload((String)msg.obj);
		        }
		        break;
			case 3:
		        if(upLoadListen!=null) {
		        	upLoadListen.finishUpload((PhotoModel) msg.obj);
		        }
		        break;
			case 4:
		        if(deleteListen!=null) {
		        	deleteListen.errorDelete((String)msg.obj);
		        }
		        break;
			case 5:
		        if(deleteListen!=null) {
		        	deleteListen.finishDelete((PhotoModel) msg.obj);
		        }
		        break;
			case 8:
		        if(downFileListen!=null) {
		        	downFileListen.errorDown((String)msg.obj);
		        }
		        break;
			case 9:
		        if(downFileListen!=null) {
		        	downFileListen.finishDown((PhotoModel) msg.obj);
		        }
		        break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Wraps a String message, so it serves the error codes 2 and 4, whose listeners take text.
	 */
	private void sendMsg(int handlerarg,String smg) {
		Message msg = new Message();
		msg.what = handlerarg;
		msg.obj = smg;
		mHandler.sendMessage(msg);
	}
	
}
