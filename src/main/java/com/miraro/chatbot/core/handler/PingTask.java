/*
 * Runs ping against one host, collects its output into a PingObj and hands the result to two
 * upload tasks. setHostIP must be called before run, because both the PingObj and the command are
 * built from hostip. run gathers network info first. startPingTask then reads standard output,
 * parses the loss and round-trip figures, drains standard error and starts SendPingTask and
 * SendPingCallbackTask on new threads.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.model.PingObj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingTask implements Runnable {
    /**
     * Seconds; used both as ping's -i interval and as the pause after each output line is read.
     */
    private int pingdelaytime = 1;

    private String hostip;
    /**
     * Held in fields so the finally block can release the process and readers whichever step
     * failed.
     */
    private Process process;
    private BufferedReader successReader = null;
    private BufferedReader errorReader = null;

    @Override
    public void run() {
        PingObj obj = new PingObj(hostip);
        obj.GetNetworkInfo();
        startPingTask(obj);
    }

    private void startPingTask(PingObj obj){
        try {
            process = Runtime.getRuntime().exec(getPingCommandArgs());
            InputStream input = process.getInputStream();
            successReader = new BufferedReader(new InputStreamReader(input));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = successReader.readLine())!=null) {
                obj.AddDetail(line);
                if(line.contains("packet loss")){
                    // For "4 packets transmitted, 4 received, 0% packet loss", +10 steps over
                    // "received, " and the substring up to "%" yields "0".
                    obj.packet_loss_rate = line.substring(line.indexOf("received")+10,line.indexOf("%"));
                }
                if(line.contains("min/avg/max/mdev")){
                    // 运行失败的结果:round-trip min/avg/max/mdev = 676.758/758.061/829.612/71.085 ms
                    // 运行成功的结果:rtt min/avg/max/mdev = 39.567/42.813/45.120/2.633 ms
                    String[] arr = line.substring(line.indexOf("= ")+2,line.indexOf(" ",line.indexOf("= ")+2)).split("/");
                    // The values run from after "= " to the next space, with either prefix, so arr
                    // holds min, avg, max and mdev in that order, e.g. 39.567, 42.813, 45.120, 2.633.
                    obj.mintime = arr[0];
                    obj.avgtime = arr[1];
                    obj.maxtime = arr[2];
                    obj.mdevtime = arr[3];
                }

                // Pauses pingdelaytime seconds after every stdout line, not only after reply
                // lines.
                Thread.sleep(pingdelaytime*1000);
            }
            // Standard error is read only after standard output has reached end of stream.
            while ((line = errorReader.readLine())!=null){
                obj.AddErrorDetail(line);
            }

            // 执行回调上报
            new Thread(new SendPingTask(obj)).start();
            new Thread(new SendPingCallbackTask(obj)).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // Runs on success and after any exception, so the ping process is destroyed and both
            // readers closed on every path.
            if (process!=null) {
                process.destroy();
            }
            try {
                if (successReader!=null) {
                    successReader.close();
                }
                if (errorReader!=null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private String getPingCommand(){
        // 发送4个包，时间1秒，包大小64Byte，用于判断网络状态
        String delaytime =  " -i "+pingdelaytime + " ";
        return "ping -c 4 " + delaytime + " -s 64 " + hostip;
    }

    /**
     * Passed as separate arguments, so no shell is involved and hostip reaches ping as a single
     * argument.
     */
    private String[] getPingCommandArgs(){
        // 发送4个包，时间1秒，包大小64Byte，用于判断网络状态
        return new String[]{"ping", "-c", "4", "-i", String.valueOf(pingdelaytime), "-s", "64", hostip};
    }

    public void setHostIP(String ip){
        hostip = ip;
    }
}
