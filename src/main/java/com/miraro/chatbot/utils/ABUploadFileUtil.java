package com.miraro.chatbot.utils;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ABUploadFileUtil {

	/**
	 * 请求的参数类型
	 */
	private final static String CHARSET = "utf-8"; 
	/**
	 * 超时时间
	 */
	private static final int TIME_OUT = 10 * 10000000;
	/**
	 * 上传文件已上传的大小
	 */
	private static Map<String, Integer> fileUploadSize = new HashMap<String, Integer>();
	/**
	 * 上传文件的总大小
	 */
	private static Map<String, Integer> fileTotalSize = new HashMap<String, Integer>();

	/**
	 * 上传文件到服务器
	 * @param file 需要上传的文件
	 */
	public static void uploadFile(File file) {
		// This key format must match what callers pass to getFileProcess and clearUploadFile. Both
		// maps are filled before connecting, so a poll during connection reads 0%.
		String imgName = "file://"+file.getAbsolutePath();
		fileTotalSize.put(imgName, (int)file.length());
		fileUploadSize.put(imgName, 0);
		
		// A fresh random boundary is made for each request. It goes into the Content-Type header
		// and opens every part of the body.
		String BOUNDARY = UUID.randomUUID().toString();  //边界标识
		//发送数据的请求
		String uploadServer = "";
		// An mqttType of 0 or -1 selects the ABKCPMqtt upload address; any other value uses
		// NetMQTT.
		if((ABKCPMqttHelper.mqttType==0)
				||(ABKCPMqttHelper.mqttType==-1)){
			uploadServer = ABKCPMqtt.getUploadUrl();
		}else{
			uploadServer = NetMQTT.getUploadUrl();
		}
		String PREFIX = "--", LINE_END = "\r\n";  //定义前缀和换行标识
		String CONTENT_TYPE = "multipart/form-data";
		try {
			URL url = new URL(uploadServer);    //上传的服务器地址
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setReadTimeout(TIME_OUT);     //设置最大读取时间
			conn.setConnectTimeout(TIME_OUT);  //设置最大连接时间
			conn.setDoInput(true);     //允许输入流
			conn.setDoOutput(true);    //允许输出流
			conn.setUseCaches(false);  //不使用缓存
			conn.setRequestMethod("POST");      //请求方式
			conn.setRequestProperty("Charset", CHARSET);  //设置编码
			conn.setRequestProperty("connection", "keep-alive");  //设置连接方式
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);  //设置Content-Type
			if(file!=null) {
				OutputStream outputSteam = conn.getOutputStream();	//得到输出流
				DataOutputStream dos = new DataOutputStream(outputSteam); 
				StringBuffer sb;
				String params = "";
				String params_key = "";
				boolean skipParam = false;
				//参数是否已经传入完成
				boolean isParamComplete = false;
				//当前传递的参数下标,当此值为10的时候退出循环,参数传递完成
				int paramsIndex = 0;
				// The fileType part is always sent as "png", whatever the file's real extension.
				String fileType = "png";
				//传递参数和文件本身,用BOUNDARY对所有项进行分割
				for (; !isParamComplete; paramsIndex++) {
					// Each pass builds one text part: the boundary line, a Content-Disposition
					// header, a blank line, then the value. paramsIndex runs from 0 to 9, and the
					// loop ends after index 9 sets isParamComplete.
					sb = new StringBuffer();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					
					// The reset is needed because cases 8 and 9 never set skipParam. Without it, a
					// skip in case 6 or 7 would also drop fileType and fileName.
					skipParam = false;
					
					switch (paramsIndex) {
					case 0:
						params_key = "appId";
						params = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
						break;
					case 1:
						params_key = "appKey";
						params = ElvaServiceController.getInstance().getManufacturerInfo().getAppKey();
						break;
					case 2:
						params_key = "domain";
						params = ElvaServiceController.getInstance().getManufacturerInfo().getDomain();
						break;
					case 3:
						params_key = "timestamp";
						params = Long.toString(System.currentTimeMillis());
						break;
					case 4:
						params_key = "deviceid";
						params = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
						break;							
					case 5:
						params_key = "sdkVersion";
						params = Constants.SDK_VERSION;
						break;
					case 6:
						// serverId and userid are sent only while a current chat activity exists,
						// so the body carries either 8 or 10 text parts.
						if (ChatServiceActivity.getCurrentActivity() != null) {
							params = ElvaServiceController.getInstance().getUserInfo().getServerId();
							params_key = "serverId";
						} else {
							skipParam = true;
						}
						break;
					case 7:
						if (ChatServiceActivity.getCurrentActivity() != null) {
							params = ElvaServiceController.getInstance().getUserInfo().getUserId();
							params_key = "userid";
						} else {
							skipParam = true;
						}
						break;
						case 8:
							params_key = "fileType";
							params = fileType;
							break;
					case 9:
						params_key = "fileName";
						params = file.getName();
						//传过最后一项以后完成表格编写,退出循环
						isParamComplete = true;
						break;
					default:
						break;
					}
					//跳过这一项
					if(skipParam) {
						// continue still increments paramsIndex, and the boundary already in sb is
						// discarded unwritten.
						continue;
					}
					//写入表格内容
					sb.append("Content-Disposition: form-data; name=\"" + params_key + "\"" + LINE_END);
					sb.append(LINE_END);
					sb.append(params + LINE_END);
					dos.writeBytes(sb.toString());
						
				}
				// The file part is named "file" and carries the file name. Its blank line must
				// come directly before the raw bytes.
				dos.write(
						(new StringBuffer()
								.append(PREFIX)
								.append(BOUNDARY)
								.append(LINE_END)
								/**
								 * file服务器端字段，目前与服务器端开发人员设定为此字段,参数名写file,后面跟上文件名filename,参数和文件名都在引号内
								 * */
								.append("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + LINE_END)
								.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END)
								.append(LINE_END)
					   			.toString()).getBytes());
			
				InputStream is = new FileInputStream(file);   //通过流读取本地文件
				byte[] bytes = new byte[1024];
				int len = 0;
				int sumBytes = 0;
				// The file is read in 1024-byte chunks, and the count is stored after each write
				// so getFileProcess can poll it. For example, a 2500-byte file records 1024, 2048,
				// then 2500.
				while((len = is.read(bytes))!=-1){
					dos.write(bytes, 0, len);
					sumBytes += len;
					fileUploadSize.put(imgName, sumBytes);
				}
				is.close();
	            dos.write(LINE_END.getBytes());
	            // A boundary followed by "--" marks the end of the multipart body.
	            dos.write((PREFIX + BOUNDARY + PREFIX +LINE_END).getBytes());
	            dos.flush();
				int res = conn.getResponseCode();
				String serverInfo = null;
				StringBuffer sb_receive = new StringBuffer(); 
				String line;
				// The reply is decoded as GBK, and its lines are joined with no separators before
				// JSON parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"GBK"));
				while((line = reader.readLine())!=null){  
					sb_receive.append(line);  
				}  
				reader.close();
				serverInfo = sb_receive.toString();
				// Only status 200 is acted on. If the JSON has no "url" key, the JSONException is
				// caught, and progress is not forced to the total.
				if(res==HttpURLConnection.HTTP_OK){
					try {
						JSONObject json = new JSONObject(serverInfo);
						String imgUrl = json.getString("url");
						// Setting the uploaded size equal to the total makes getFileProcess report
						// 100.
						fileUploadSize.put(imgName, fileTotalSize.get(imgName));
						//将上传结果传递给聊天界面
						if (ChatServiceActivity.getChatActivity() != null || ChatServiceActivity.getChatFragment() != null ) {
							if (ChatServiceActivity.getChatActivity() != null ) {
								ChatServiceActivity.getChatActivity().getUploadResult(imgUrl);
							}
							if (ChatServiceActivity.getChatFragment() != null ) {
								ChatServiceActivity.getChatFragment().getUploadResult(imgUrl);
							}
						} else {
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消上传该文件
	 * 
	 * @param key 取消上传的文件名
	 *            为filePath=file://.... 
	 */
	public static void clearUploadFile(String key){
		// A null key changes nothing. A key that is not present also leaves both maps as they
		// were.
		if(key==null)return ;
		fileUploadSize.remove(key);
		fileTotalSize.remove(key);
	}

	/**
	 * 获取指定文件的上传进度
	 * @param key 需要获取的文件名
	 *            为filePath=file://.... 
	 * @return 已上传百分比
	 */
	public static int getFileProcess(String key){
		// An unknown key or a zero-length file yields 0. Otherwise the result is uploaded times
		// 100 divided by total, truncated to an int: 500 of 2000 bytes gives 25.
		Integer totalSize = fileTotalSize.get(key);
		if(totalSize != null && totalSize!=0){
			float currFile = fileUploadSize.get(key);
			Log.o().out1(key + " total1:" +totalSize  + ":size:" + fileTotalSize.size());
			Log.o().out1(key + " curr:" + currFile  + ":size:" + fileUploadSize.size());
			Log.o().out1(key + " currFile in int :" + (int)(currFile*100/totalSize) + ", currFile in float :" + currFile*100/totalSize);
			float currFileProgress =  currFile*100/totalSize;
			int currFileInt = (int)currFileProgress;
			// Values above 99.9 but below 100 are reported as 100. For example, 9995 of 10000
			// bytes gives 99.95, which would truncate to 99 but returns 100, while 99.5 stays at
			// 99.
			if(currFileInt == 99 && currFileProgress > 99.9){
				currFileInt = 100;
			}
			return currFileInt;
		}else
			return 0;
	}
}
