/*
 * On a language switch, posts the app id and user language to the GetFaqFileNames endpoint and
 * uses the returned CDN URL and file names to fetch the FAQ, operations and AIML files through
 * ABAimlJsonUtil. Local bot data is marked unavailable before the request. An empty response or
 * unparseable JSON falls back to sendFaqTask and sendFaqOPTask. The API host depends on
 * ABKCPMqttHelper.mqttType.
 */
package com.miraro.chatbot.bot;

import android.text.TextUtils;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABAimlJsonUtil;
import com.miraro.chatbot.utils.ABDownloadUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.HttpURLData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换语言时，向服务器请求对应的文件名
 * 
 * 
 */
public class SendSwitchLanRequestTask implements Runnable {

	@Override
	public void run() {

		try {
			// Cleared before anything else, so the local bot is not reported as ready while its
			// files are being replaced.
			AIBotManager.isLocalGetData = false;
			sendNetReq();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sendNetReq() {

		String result = setInitReqData();// 请求回来获取到的数据
		// A null or empty response takes the same fallback as a JSON parse failure in
		// parseResponseData.
		if (TextUtils.isEmpty(result)) {// 获取不到数据时
			ABAimlJsonUtil.sendFaqTask();
			ABAimlJsonUtil.sendFaqOPTask();
		} else {
			parseResponseData(result);
		}

	}

	// 获取默认文件请求
	private String setInitReqData() {

		// The request body carries only the app id and the current user language.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", ElvaServiceController.getInstance()
				.getManufacturerInfo().getAppId());
		params.put("lan", ElvaData.getInstance().getUserLanguage());

		HttpURLData hurl = new HttpURLData(getReqUrl());
		hurl.sendPostHttpRequest(params);
		return hurl.getResponseData();
	}

	private String getReqUrl() {
		String apiDomain;

		// Any mqttType other than 0 or -1 takes the domain from NetMQTT; 0 and -1 use ABKCPMqtt.
		if (ABKCPMqttHelper.mqttType != 0
				&& ABKCPMqttHelper.mqttType != -1) {
			apiDomain = NetMQTT.getApiDomain();
		} else {
			apiDomain = ABKCPMqtt.getApiDomain();
		}

		// An empty domain is replaced by a fixed default host, so the URL always has a host.
		return "https://"
				+ (CommonUtils.isEmpty(apiDomain) ? "api.chat-support.example"
						: apiDomain) + "/elva/form/GetFaqFileNames";
	}

	// 处理返回的结果数据
	private void parseResponseData(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			// A missing or empty cdnUrl falls back to a fixed default CDN address.
			String cdnUrl = resultObj.optString("cdnUrl");
			if (CommonUtils.isEmpty(cdnUrl))
				cdnUrl = "https://cdn.chat-support.example/Elva";
			// optString returns an empty string for a missing key, so replace never receives null;
			// any double quotes in the names are stripped.
			String faqFileName = resultObj.optString("faqFileName").replace(
					"\"", "");
			String operFileName = resultObj.optString("OperFileName").replace(
					"\"", "");

			String storyAimlFileName = resultObj
					.optString("storyAimlFileName")
					.replace("\"", "");

			String faqAimlFileName = resultObj.optString(
					"faqAimlFileName").replace("\"", "");

			// The SW names are derived from the story and faq AIML names, with the flag true for
			// story and false for faq; both are passed to the downloads below.
			String storyAimlSWFileName = ABDownloadUtil.getSWFileName(
					storyAimlFileName, true);
			String faqAimlSWFileName = ABDownloadUtil.getSWFileName(
					faqAimlFileName, false);

			System.out.println("Elva SendSwitchLanRequestTask result:" + result);

			// The FAQ AIML file is fetched only when its name is present.
			if (!CommonUtils.isEmpty(cdnUrl) && !CommonUtils.isEmpty(faqAimlFileName))
				ABAimlJsonUtil.getFaqAimlFile(cdnUrl, faqAimlFileName,
						storyAimlSWFileName, faqAimlSWFileName);

			ABAimlJsonUtil.disposeFaqFile(cdnUrl, faqFileName);
			ABAimlJsonUtil.disposeFaqYYFile(cdnUrl, operFileName);  //原有默认运营文本

			ABAimlJsonUtil.disposeStoryAimlFile(cdnUrl, storyAimlFileName,
					storyAimlSWFileName, faqAimlSWFileName);

		} catch (JSONException e) {
			// Malformed JSON takes the same fallback as an empty response.
			ABAimlJsonUtil.sendFaqTask();
			ABAimlJsonUtil.sendFaqOPTask();
			e.printStackTrace();
		}
	}

}
