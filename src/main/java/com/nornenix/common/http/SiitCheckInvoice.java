/*
 * Checks an invoice against a SOAP web service on a background thread and reports the outcome to a
 * listener. check reads invoice fields from the PhotoModel's JSON image info and builds request
 * XML through Xmlutil according to the configured check type. It sends the XML with getxml, parses
 * the reply into static Xmlutil fields and turns those into a Message for mHandler. The message's
 * what code picks the CheckListen callback: 0 for starCheck, 2 for errorCheck, 3 for finishCheck.
 * For check type "1", a call with isyzm true stores a fresh Xmlutil.UUID, and a later call with
 * isyzm false reuses it together with Xmlutil.yzmsj and Xmlutil.ymmj as an earlier parse left
 * them.
 */
package com.nornenix.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.ocr.Xmlutil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SiitCheckInvoice {

	/**
	 * Used only to read string resources for error text.
	 */
	private Context mContext;
	
	public SiitCheckInvoice(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * May stay null; mHandler then drops every result silently.
	 */
	private CheckListen checkListen;
	public void setCheckListen(CheckListen checkListen) {
		this.checkListen = checkListen;
	}

	/**
	 * Callbacks run on the looper thread that mHandler was created on, not on the worker thread.
	 */
	public interface CheckListen {
        void starCheck(String msg);
        void errorCheck(String msg);
        void finishCheck(String msg);
    }

    /**
     * A non-JSON image info throws JSONException here, before any thread starts; missing keys
     * become empty strings.
     */
    public void check(PhotoModel pm,boolean isyzm,String yzm) throws JSONException {
		JSONObject jsonObject = new JSONObject(pm.getImageInfo());
        String Invoicecode = jsonObject.optString("invoiceCode", "");
        String Invoicenumber = jsonObject.optString("invoiceNum", "");
        String Checkcode = jsonObject.optString("iCheckCode", "");
        String checktype = pm.getConfigModel().getChecktype();//查验类型
        // Stripping the year, month and day markers leaves a run of digits; type "2" below splits
        // its first eight characters into four, two and two.
        String strdate = jsonObject.optString("invoiceDate", "").replace("年","").replace("月","").replace("日","");
        String amount = jsonObject.optString("amount", "");
        String Inaccount = jsonObject.optString("Inaccount", "");

        // The network call blocks, so all work runs on a new thread; any exception inside is
        // caught below and reported through errorCheck.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
            		String xml = "";
                	if("1".equals(checktype)) {
	            		if(isyzm) {
	            			Xmlutil.UUID = UUID.randomUUID().toString();
            				xml = Xmlutil.getyzmxml(Invoicecode, Invoicenumber,Xmlutil.UUID);
	            		}
	            		else {
	            			// When Xmlutil.fplx is "01", the amount is sent in the place the check
	            			// code takes otherwise.
	            			if(Xmlutil.fplx.equals("01")) {
	                			xml = Xmlutil.getcheckxml(Invoicecode,Xmlutil.UUID,Invoicenumber,amount,yzm,strdate,Xmlutil.yzmsj,Xmlutil.ymmj);
	            			}
	            			else {
	            				xml = Xmlutil.getcheckxml(Invoicecode,Xmlutil.UUID,Invoicenumber,Checkcode,yzm,strdate,Xmlutil.yzmsj,Xmlutil.ymmj);
	            			}
	            		}
                	}
                	else if("2".equals(checktype)) {
            			String checkCode = Checkcode;
            			// Keeps only the last six characters, so a 20-character code sends
            			// characters 14 to 19; codes shorter than six go unchanged.
            			if(!checkCode.isEmpty() && checkCode.length() >= 6) {
        					checkCode = checkCode.substring(checkCode.length()-6, checkCode.length());
            			}
            			// A date shorter than eight characters makes substring throw; the catch
            			// below turns that into an errorCheck message.
            			String dateStr = strdate.substring(0,4)+"-"+strdate.substring(4,6)+"-"+strdate.substring(6,8);
            			xml = Xmlutil.autocheckxml(Invoicecode, Invoicenumber, amount, checkCode, dateStr, "", Inaccount);
        			}
	            	String resultString = getxml(xml,pm.getConfigModel().getCheckurl());
	            	// When getxml fails it has already posted its own error; the static Xmlutil
	            	// fields still hold an earlier response, so nothing more is read or posted.
	            	if(resultString != null) {
	                	Xmlutil.parseXMLWithPull(resultString);
	                }
	                else {
	                	return;
	                }
	                Message msg = new Message();
					if("1".equals(checktype)) {
						// For type "1", result "0" means success; a request with isyzm true and an
						// empty yzm yields image content for starCheck, while any other success
						// yields the invoice result for finishCheck.
						if(Xmlutil.result.equals("0")) {
							if(yzm.isEmpty() && isyzm) {
                        		msg.what = 0;
								msg.obj = Xmlutil.imagecontent;
							}
		                    else {
	                    		msg.what = 3;
								msg.obj = Xmlutil.invoiceresult;
		                    }
							mHandler.sendMessage(msg);
						}
						else {
							msg.what = 2;
							msg.obj = Xmlutil.errormsg;
							mHandler.sendMessage(msg);
						}
					}
					else if("2".equals(checktype)) {
						// For type "2", success is judged only by an empty error message.
						if(Xmlutil.errormsg.isEmpty()) {
                    		msg.what = 3;
							msg.obj = Xmlutil.autoinfo;
							mHandler.sendMessage(msg);
						}
						else {
							msg.what = 2;
							msg.obj = Xmlutil.errormsg;
							mHandler.sendMessage(msg);
						}
					}
                }
                catch (Exception e) {
                	Message msg = new Message();
					msg.what = 2;
					// The exception text follows a localized prefix, so the listener sees both.
					msg.obj = mContext.getString(R.string.siit_str_Exception) + e.toString();
					mHandler.sendMessage(msg);
					e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Wraps the XML in one "param" property, posts it as SOAP 1.0 to the check URL plus a fixed
     * service path with a 120-second timeout, and returns the reply's string form; on failure it
     * posts errorCheck itself and returns null.
     */
    private String getxml(String strxml,String url) {
        String serviceName = "ImageInterfaceService";
        String nameSpace="http://imageCenter.web.com";
        url += "/services/AutoImageCenter.ws";
        String methodName="";
        String parameterName="param";
        SoapObject soapObject=new SoapObject(nameSpace,serviceName);
        SoapObject rpc=new SoapObject();
        soapObject.addProperty(parameterName, strxml);
        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut=soapObject;
        envelope.dotNet=true;
        envelope.setOutputSoapObject(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(url, 120*1000);
        try {
            httpTransportSE.call(methodName, envelope);  //调用
            return envelope.getResponse().toString();  //获取返回的结果
        } catch (Exception e) {
        	Message msg = new Message();
			// Unknown host and refused connection share one message; other errors pass their own
			// text.
			if(e instanceof SocketTimeoutException)
				msg.obj = mContext.getString(R.string.siit_str_TimeoutException);
			else if(e instanceof UnknownHostException)
				msg.obj = mContext.getString(R.string.siit_str_UnknownHostException);
			else if(e instanceof ConnectException)
				msg.obj = mContext.getString(R.string.siit_str_UnknownHostException);
			else
				msg.obj = e.toString();
            msg.what = 2;
			mHandler.sendMessage(msg);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Created without a Looper argument, so it binds to the thread constructing this object; what
     * codes other than 0, 2 and 3 are ignored.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(checkListen!=null) {
					checkListen.starCheck((String)msg.obj);
				}
				break;
			case 2:
				if(checkListen!=null) {
		        	checkListen.errorCheck((String)msg.obj);
		        }
				break;
			case 3:
				if(checkListen!=null) {
		        	checkListen.finishCheck((String)msg.obj);
		        }
				break;
			default:
				break;
			}
		}
	};
}
