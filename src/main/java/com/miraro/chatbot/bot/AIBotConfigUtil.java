/*
 * Writes a fixed substitutions file for the bot into the download folder named in the manufacturer
 * info. Nothing is written when no folder is set.
 */
package com.miraro.chatbot.bot;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the bot's support file into the download folder, where the AIML files also go: the input
 * substitutions (contractions spelt out) applied before the AIML patterns are matched.
 */
public class AIBotConfigUtil {

    /**
     * Every find and replace value is in upper case.
     */
    private static final String SUBSTITUTIONS = "<substitutions>"
            + "<substitute find=\"I'M\" replace=\"I AM\"/>"
            + "<substitute find=\"CAN'T\" replace=\"CAN NOT\"/>"
            + "<substitute find=\"DON'T\" replace=\"DO NOT\"/>"
            + "<substitute find=\"DOESN'T\" replace=\"DOES NOT\"/>"
            + "<substitute find=\"WHAT'S\" replace=\"WHAT IS\"/>"
            + "<substitute find=\"WHERE'S\" replace=\"WHERE IS\"/>"
            + "</substitutions>";

    public static void initAIBotSupportXMLFile() {
        String dir = ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath();
        if (CommonUtils.isEmpty(dir)) {
            return;
        }
        File file = new File(dir, "substitutions.xml");
        // Creates the folder if it is missing; the file is overwritten on each call.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(SUBSTITUTIONS.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
