/*
 * Runs Knox audit log dumps one at a time. getAuditLog starts a command at once when none is
 * current and otherwise queues it in arrival order. doGetAuditLog asks the AuditLog service to
 * write a filtered dump into a file under the app's files directory. logComplete, fed by the
 * system result broadcast, then either announces the finished file to the app or deletes it. On
 * both the synchronous failure path and the completion path the stored command is deleted,
 * mCurrentCommand is cleared and the next queued command starts.
 */
package com.telravio.agent.samsung.knox.auditlog;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.command.KnoxCommand;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.auditlog.AuditLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AuditLogCommandController {
    private static AuditLogCommandController mInstance = null;
    private static final String TAG = "AuditLogCommandController";
    private static final String AUDITLOG_PATH = "/TelravioAuditLog/";
    private static final String SPLIT = "|";
    /**
     * Action of the broadcast sent to the app once a dump succeeds; its "filename" extra carries
     * the name built by convertAuditLogFileName.
     */
    public static final String ACTION_AUDIT_LOG_COMPLETE = "com.telravio.mdm.knox.audit.log.result";
    /**
     * Commands that arrived while another was current, taken out oldest first by
     * getNextPendingCommand.
     */
    private List<KnoxCommand> mPendingCommandList;
    /**
     * The command whose dump is running or awaited; null means the controller is idle and the next
     * getAuditLog call starts at once.
     */
    private KnoxCommand mCurrentCommand;

    private AuditLogCommandController() {
        mPendingCommandList = new ArrayList<KnoxCommand>();
    }

    public static AuditLogCommandController getInstance() {
        if (mInstance == null) {
            mInstance = new AuditLogCommandController();
        }
        return mInstance;
    }

    /**
     * Starts the command when idle, or queues it. On a synchronous failure it removes the partial
     * file and the stored command, then recurses with the next queued command. The recursion stops
     * once the queue is empty, because a null command returns at once.
     */
    public synchronized void getAuditLog(KnoxCommand command) {
        LogUtil.debug(TAG,"getAuditLog-begin");
        if (command == null){
            return;
        }

        if (mCurrentCommand == null){
            mCurrentCommand = command;
            boolean result = doGetAuditLog(mCurrentCommand);
            LogUtil.debug(TAG,"getAuditLog result: "+result);
            if(!result){
                // fail to filter the auditlog
                removeLogFile(convertAuditLogFileName(mCurrentCommand.timestamp));
                KnoxProviderUtils.deleteCommand(mCurrentCommand);
                mCurrentCommand = null;
                getAuditLog(getNextPendingCommand());
            }
        } else {
            LogUtil.debug(TAG,"add command to pending list");
            mPendingCommandList.add(command);
        }

    }

    private synchronized KnoxCommand getNextPendingCommand(){
        if (mPendingCommandList != null &&
                mPendingCommandList.size()>0){
            LogUtil.debug(TAG,"still have command need to handle");
            KnoxCommand command = mPendingCommandList.get(0);
            mPendingCommandList.remove(0);
            return command;
        } else {
            return null;
        }
    }

    public synchronized void removeLogFile(final String fileName) {
        boolean success = false;
        String filePath = getSandBoxPath() + fileName;
        File file = new File(filePath);
        if(file.exists()) {
            success = file.delete();
        } else {
            LogUtil.debug(TAG, "File " + filePath + " don't exist");
        }
        LogUtil.debug(TAG, "delete File: " + filePath + " result: " + success);
    }

    /**
     * receive auditlog finished broadcast from system and sent broadcast to the app for the upload behavior.
     * @param intent: auditlog finish broadcast
     */
    public synchronized void logComplete(final Intent intent){
        LogUtil.debug(TAG,"logComplete");
        if (intent != null){
            String action = intent.getAction();
            LogUtil.debug(TAG, "logComplete " + action);
            if (action != null && "mdm.intent.action.dump.audit.log.result".equals(action)){

                // A result broadcast arriving while no command is current is ignored.
                if (mCurrentCommand != null) {
                    // A missing extra reads as -2000, so only an explicit 0 counts as success.
                    int error = intent.getIntExtra("mdm.intent.extra.audit.log.result", -2000);
                    LogUtil.debug(TAG, "error code: " + error);
                    if (error == 0) {
                        Intent in = new Intent(AuditLogCommandController.ACTION_AUDIT_LOG_COMPLETE);
                        in.putExtra("filename", convertAuditLogFileName(mCurrentCommand.timestamp));
                        SamsungAgent.getApp().sendBroadcast(in);
                    } else {
                        removeLogFile(convertAuditLogFileName(mCurrentCommand.timestamp));
                    }
                    KnoxProviderUtils.deleteCommand(mCurrentCommand);
                    mCurrentCommand = null;
                    getAuditLog(getNextPendingCommand());
                }
            }
        }
    }

    public String getSandBoxPath(){
        Context context = SamsungAgent.getApp();
        return context.getFilesDir().toString() + AUDITLOG_PATH;
    }

    private String[] getCommandParameters(final String parameter){
        // split takes a regex, so the bar is escaped. "100|200|.*" yields three parts, while
        // "100|200|" yields only two because trailing empty strings are dropped, so no filter is
        // applied.
        return parameter.split("\\" + SPLIT);
    }

    /**
     * Returns true only when the audit log is enabled and dumpLogFile accepts the request; the
     * command then stays current until logComplete sees the result broadcast. An earlier file for
     * the same timestamp is deleted first so the new dump starts empty.
     */
    private boolean doGetAuditLog(KnoxCommand command){
        // save the dump to the sandbox directory, named after the command's timestamp

        AuditLog auditLogService = AuditLog.getInstance(SamsungAgent.getApp());

        boolean result = false;
        if(auditLogService.isAuditLogEnabled()) {
            String dirPath = getSandBoxPath();
            File dir = new File(dirPath);
            if(!dir.exists()) {
                dir.mkdir();
            }

            // Both dates at -1 and a null filter are what the service receives when the parameter
            // is absent, has other than three parts, or has a non-numeric date.
            long dateBegin = -1;
            long dateFinal = -1;
            String filterRegex = null;
            final String filePath = getSandBoxPath() + convertAuditLogFileName(command.timestamp);

            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }

            if(command.parameter != null) {
                // parsing parameter for filter
                // dataBegin|dateEnd|filter
                String[] param = getCommandParameters(command.parameter);
                if (param.length == 3){
                    try{
                        dateBegin = Long.valueOf(param[0]);
                        dateFinal = Long.valueOf(param[1]);
                        filterRegex = param[2];
                    } catch (NumberFormatException e){
                        // Resets all three, so a first date parsed before the second one failed is
                        // not sent on its own.
                        dateBegin = -1;
                        dateFinal = -1;
                        filterRegex = null;
                        LogUtil.debug(TAG,e.getMessage());
                    }
                }
            }
            try {
                // Opened to create the file and truncate any content. FileNotFoundException and
                // SecurityException leave result false, which makes getAuditLog clean up and move
                // on.
                ParcelFileDescriptor outputFile = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                result = auditLogService
                        .dumpLogFile(dateBegin, dateFinal, filterRegex, outputFile);
            } catch (FileNotFoundException e) {
                LogUtil.debug(TAG, "FileNotFoundException: "+e);
            } catch (SecurityException e) {
                LogUtil.debug(TAG, "SecurityException: "+e);
            }
        }
        else{
            LogUtil.debug(TAG, "Audit Log is not enabled");
        }

        return result;
    }

    /**
     * Formats in the default time zone to second precision, giving "AuditLogs-" followed by year,
     * month, day, hour, minute and second joined with hyphens; two commands whose timestamps fall
     * in the same second map to the same file.
     */
    private String convertAuditLogFileName(long time){
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        return "AuditLogs-" + sdf.format(new Date(time));
    }

}
