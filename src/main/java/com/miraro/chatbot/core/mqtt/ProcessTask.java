/*
 * Polls one file's upload progress from ABUploadFileUtil and moves a ProcessImageView's progress,
 * finishing with quick random steps once the upload reports done. It sleeps between steps, so it
 * blocks whatever thread runs it.
 */
package com.miraro.chatbot.core.mqtt;

import com.miraro.chatbot.utils.ABUploadFileUtil;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ProcessImageView;

import java.util.Random;

public class ProcessTask implements Runnable {
    private ProcessImageView uploadImage;
    private int progress;
    private String fileName;
    private Random random;

    public ProcessTask(ProcessImageView uploadImage, String fileName) {
        this.uploadImage = uploadImage;
        this.fileName = fileName;
        random = new Random();
    }

    @Override
    public void run() {
        // The body runs at least once; each pass polls and then sleeps 100 to 199 ms, until 10000
        // ms have passed since the start.
        long startTime = System.currentTimeMillis();
        do {
            uploadImageProcess();
            sleep();
        } while ((System.currentTimeMillis() - startTime) <= 10000);
    }

    private void uploadImageProcess() {
        int uploadFileProgress = ABUploadFileUtil.getFileProcess(fileName);
        // Once the upload reports 100, progress climbs in steps of 15 to 24 with sleeps, capped at
        // 100; e.g. from 40: 40+17=57, 57+22=79, 79+24=103, capped to 100.
        if (uploadFileProgress == 100) {
            Log.o().out1(fileName + " " + "progress:" + progress);
            while (progress < 100) {
                progress += (15 + random.nextInt(10));
                if (progress > 100) {
                    progress = 100;
                }
                uploadImage.setProgress(progress);

                if (progress == 100) {
                    break;
                }
                sleep();
            }
        } else if (uploadFileProgress > progress) {
            progress = uploadFileProgress;
            uploadImage.setProgress(progress);
        }

        // At 100 the view gets 101 and the file's upload record is cleared.
        if (progress >= 100) {
            uploadImage.setProgress(101);
            ABUploadFileUtil.clearUploadFile(fileName);
        }
    }

    private void sleep() {
        try {
            Thread.sleep(100 + random.nextInt(100));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
