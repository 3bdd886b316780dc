/*
 * Drives registration and phone verification against several services. The registration request is
 * taken from the application once, in the constructor, and register later sends that same object
 * with availability-only checking switched off. Verification codes travel in two reused objects.
 * mVerificationInfo (phone plus code) serves verifyRegister, checkCode and findPassword.
 * requestObj (phone plus number) serves veriCode and remembers the last number sent, so the next
 * request can avoid repeating it.
 */
package com.renrirex.imap.schoolbus.rest;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.client.RestClient;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObj;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;
import com.renrirex.isv.schoolbus.domain.VerificationInfo;

public class RegisterRestClient extends RestClient {
  private static final String SERVICE_NAME = "register";
  private static final String SERVICE_NAME_CHECK_CODE = "checkCode";
  private static final String SERVICE_NAME_VERICODE = "veriCode";
  RegisterRequestObject registerRequest = null;
  RegisterRequestObj requestObj = new RegisterRequestObj();
  VerificationInfo mVerificationInfo = new VerificationInfo();
  public RegisterRestClient(RestActivity activity) {
    super(activity);
    DemoApplication app = (DemoApplication) getApp();
    // The registration request is fetched only here; register reuses this reference rather than
    // asking the application again.
    registerRequest = app.getRegisterRequest();
  }

  public void verifyRegister(String userPhone, String verityingcode, RestCallback<ErrorObject> callback, Object extra) {
    mVerificationInfo.setUserPhoneNum(userPhone);
    mVerificationInfo.setRandomNum(verityingcode);
    doService("verifyRegister", mVerificationInfo, ErrorObject.class, callback, extra);
  }

  /**
   * 验证重新获取的验证码
   */
  public void checkCode(String userPhone, String verityingcode, RestCallback<ErrorObject> callback, Object extra) {
	    mVerificationInfo.setUserPhoneNum(userPhone);
	    mVerificationInfo.setRandomNum(verityingcode);
	    doService(SERVICE_NAME_CHECK_CODE, mVerificationInfo, ErrorObject.class, callback, extra);
	  }
  
  /**
   * 发送手机号码用于重新获取验证码
   */
  public void sendPhoneNum(String userPhone,int verityingcode, RestCallback<ErrorObject> callback, Object extra) {
	    requestObj.setUserPhone(userPhone);
	    requestObj.setRandomNum(String.valueOf(verityingcode));
	    doService(SERVICE_NAME_VERICODE, requestObj, ErrorObject.class, callback, extra);
	  }
  
  /**
   * 发送手机号码用于重新获取验证码
   */
  public void sendPhoneNum(int verityingcode, RestCallback<ErrorObject> callback, Object extra) {
	  // The previous number comes from requestObj, which both sendPhoneNum overloads fill, so it
	  // reflects whichever of them was called last on this client.
	  String lastRandomNum = requestObj.getRandomNum();
	  // avoid resending the same code as last time
	  if(String.valueOf(verityingcode).equals(lastRandomNum)){
		  // A repeated number is nudged by one and stays below 10000. For example, a last value of
		  // "1234" with a new 1234 gives 1235, while a repeated 9999 would reach 10000 and so
		  // becomes 9998.
		  if(verityingcode+1<10000){
			  verityingcode = verityingcode + 1;
		  }else{
			  verityingcode = verityingcode - 1;
		  }
	  }
	  requestObj.setRandomNum(String.valueOf(verityingcode));
	  DemoApplication app = (DemoApplication) getApp();
	  // This overload takes the phone number from the application's registration request instead
	  // of from a parameter.
	  requestObj.setUserPhone(app.getRegisterRequest().getMobileNumber());
	  doService(SERVICE_NAME_VERICODE, requestObj, ErrorObject.class, callback, extra);
	  }
  
  public void verifyFindPWD(String userPhone, String verityingcode, RestCallback<ErrorObject> callback, Object extra) {
	    mVerificationInfo.setUserPhoneNum(userPhone);
	    mVerificationInfo.setRandomNum(String.valueOf(verityingcode));
	    doService("findPassword", mVerificationInfo, ErrorObject.class, callback, extra);
	  }

  public void register(RestCallback<ErrorObject> callback, Object extra) {
    registerRequest.setOnlyCheckAvailability(false);
    doService(SERVICE_NAME, registerRequest, ErrorObject.class, callback, extra);
  }
}
