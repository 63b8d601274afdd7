/*
 * Collects the result of probing one host. The constructor fixes hostip, and GetUserInfo and
 * GetNetworkInfo copy ids and network details from the controller and device-info singletons.
 * Callers append raw output through AddDetail and AddErrorDetail. All fields are public and
 * written directly, and nothing here computes the loss or timing values. toString renders
 * everything except hostip, uid and deviceid into one report line.
 */
package com.miraro.chatbot.model;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.utils.DeviceLocalInfoService;

public class PingObj {
	    public String hostip;
		/**
		 * Loss and timing values stay the string "0" until a caller assigns them; with the
		 * defaults, toString shows 丢包率0 and 0/0/0/0 for min/average/max/deviation.
		 */
		public String packet_loss_rate="0";

		public String avgtime="0";
		public String mintime="0";
		public String maxtime="0";
		public String mdevtime="0";

		public String clientip="";
		public String clientip1="";
	    public String mnc="";
	    public String mnc_name="";
	    public String wifi="";
	    public String wifi_name="";
	    public String networktype="";
	    public String wifi_gateway_mac="";
	    public String uid="";
	    public String deviceid="";

	    public String pingresult="";
	    public String pingresult_errors="";
	    
	    public PingObj(String hostip){
	      this.hostip=hostip;
	    }
	    
	    public void GetUserInfo(){
	      UserInfo userInfo =ElvaServiceController.getInstance().getUserInfo();
	      DeviceInfo deviceInfo= ElvaServiceController.getInstance().getDeviceInfo();
	      uid=userInfo.getUserId();
	      deviceid=deviceInfo.getDeviceId();
	    }

	    public void GetNetworkInfo(){

	      clientip=DeviceLocalInfoService.getInstance().getIP();
	      clientip1=DeviceLocalInfoService.getInstance().getNetIp();
	      mnc_name=DeviceLocalInfoService.getInstance().getCarrier();
	      mnc=DeviceLocalInfoService.getInstance().getCarrierCode();
	      wifi_name=DeviceLocalInfoService.getInstance().getWifi();
	      wifi=DeviceLocalInfoService.getInstance().getWifiCode();
	      networktype=DeviceLocalInfoService.getInstance().getNetworkType();
	      wifi_gateway_mac=DeviceLocalInfoService.getInstance().getWifiGatewayMac();
	    }


	    /**
	     * Appends with no separator, so callers must include their own line breaks; each call
	     * grows the string by concatenation.
	     */
	    public void AddDetail(String str){
	      pingresult+=str;
	    }
	    public void AddErrorDetail(String str){
	      pingresult_errors+=str;
	    }

		@Override
		public String toString() {
			return String
					.format(
							"wifi:%s,wifi_name:%s,mnc:%s,mnc_name:%s,networktype:%s,clientip:%s,clientip1:%s,丢包率%s,最小/平均/最大/偏差延迟:%s/%s/%s/%s,详细日志输出：%s,错误日志输出：%s",
							wifi, wifi_name, mnc, mnc_name, networktype,
							clientip, clientip1, packet_loss_rate, mintime,
							avgtime, maxtime, mdevtime, pingresult,
							pingresult_errors);
		}
	    
}
