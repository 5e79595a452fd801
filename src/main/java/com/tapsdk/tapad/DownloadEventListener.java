/*
 * Event bus listener that keeps one ApkDownloadTask in step with download results addressed to its
 * taskId. Start and resume events mark the task running and start polling once. A finished file is
 * validated and then installed, or deleted so the next URL is tried. A failure also moves on to
 * the next URL. When no URL is left, a result with code 8 is posted for this task, which decrement
 * maps to case 7 here.
 */
package com.tapsdk.tapad;

import java.io.File;

public final class DownloadEventListener implements EventBus.EventListener {
   public final ApkDownloadTask task;

   public DownloadEventListener(ApkDownloadTask task) {
      this.task = task;
   }

   @Override
   public final void onEvent(DownloadResult result) {
      if (!this.task.taskId.equals(result.name)) {
         return;
      }
      ApkDownloadTask current;
      // decrement turns the 1-based code into a 0-based case and throws NullPointerException on 0.
      // For example, code 6 lands in case 5, the branch that inspects result.file.
      switch (IntArrayHelper.decrement(result.code)) {
         case 0:
            current = this.task;
            current.started = true;
            current.resumed = false;
            current.retryCount = 0;
            // The running flag makes sure repeated start or resume events call startPolling only
            // once.
            if (!current.running) {
               current.running = true;
               current.startPolling();
            }
            break;
         case 1:
            current = this.task;
            current.resumed = true;
            current.retryCount = 0;
            if (!current.running) {
               current.running = true;
               current.startPolling();
            }
            break;
         case 5: {
            this.task.resetTimeout();
            ApkDownloadTask downloadTask = this.task;
            File file = result.file;
            boolean isValid = false;

            // Any exception during validation counts as an invalid file.
            try {
               isValid = downloadTask.isFileValid(file);
            } catch (Throwable ignored) {
            }

            if (isValid) {
               ApkInstaller.install(downloadTask.context, downloadTask.adInfo, file);
               return;
            }

            // An invalid file is deleted before the next URL is tried, so it is not left on disk.
            try {
               if (file != null && file.exists()) {
                  file.delete();
               }
            } catch (Exception e) {
               e.getMessage();
            }

            // false from tryNextUrl means no URL is left; that is reported as a new code-8 result
            // carrying a fixed message.
            if (!downloadTask.tryNextUrl()) {
               DownloadResult.DownloadResultBuilder builder = new DownloadResult.DownloadResultBuilder(8, downloadTask.taskId)
                     .withError(new RuntimeException("no valid url"), 0, "no valid url");
               DownloadResult errorResult = new DownloadResult(builder);
               EventBus.getInstance().post(errorResult);
            }
            break;
         }
         case 6: {
            this.task.resetTimeout();
            ApkDownloadTask downloadTask = this.task;
            if (!downloadTask.tryNextUrl()) {
               DownloadResult.DownloadResultBuilder builder2 = new DownloadResult.DownloadResultBuilder(8, downloadTask.taskId);
               int errorCode = result.errorCode;
               String errorMessage = result.errorMessage;
               // A default message is used when the failed result carries none.
               if (errorMessage == null) {
                  errorMessage = "All URLs failed";
               }

               DownloadResult.DownloadResultBuilder failedBuilder = builder2.withError(result.exception, errorCode, errorMessage);
               DownloadResult failedResult = new DownloadResult(failedBuilder);
               EventBus.getInstance().post(failedResult);
            }
            break;
         }
         case 7:
            this.task.resetTimeout();
            break;
         case 8:
            // keepAlive tasks return here, so their timeout is not reset by this event.
            if (this.task.keepAlive) {
               return;
            }

            this.task.resetTimeout();
            break;
         default:
            break;
      }
   }
}
