package com.melvevik.lickjungle.bluesconcepts;

import com.enterprisedt.net.ftp.EventListener;
import com.enterprisedt.util.debug.Logger;

/**
 * Relays FTP transfer progress to a MyAsyncTask and logs the other FTP events.
 */
class EventListenerImpl implements EventListener {
    private static Logger log = Logger.getLogger(EventListenerImpl.class);
    private MyAsyncTask ftptask=null;

    public void setAsyncTask(MyAsyncTask ft)
    {
        ftptask=ft;
    }

    /**
     * The third argument is passed on as the transfer progress count. Cancellation is checked on
     * each progress callback, so it takes effect only at the next one.
     */
    public void bytesTransferred(String s, String s1, long l) {
        try {
            ftptask.doProgress(l);
            if(ftptask.isCancelDownload())
                ftptask.cancelDownload();
        }catch(Exception e){}
    }
    public void commandSent(String s, String s1) {
        log.info("Command sent: " + s1);
    }
    public void replyReceived(String s, String s1){
        log.info("Reply received: " + s1);
    }
    public void downloadStarted(String s, String s1){
        log.info("Started download: " + s1);
    }
    public void downloadCompleted(String s, String s1){
        log.info("Completed download: " + s1);
    }
    public void uploadStarted(String s, String s1){
        log.info("Started upload: " + s1);
    }
    public void uploadCompleted(String s, String s1){
        log.info("Completed upload: " + s1);
    }
}
