/*
 * Relays StreamDownloadTask events for one task id to a DownloadCoordinator. Each callback
 * captures the id, posts a runnable to the DownloadQueue singleton's handler and returns, so the
 * work runs on the handler's thread in posting order. There a DownloadResult is built with a
 * status code for that event and passed to DownloadCoordinator.notifyResult. The success, error
 * and cancel paths also drop the id from the coordinator's activeTasks and activeCallbacks.
 */
package com.tapsdk.tapad;

import java.io.File;

public final class PageProgressListener implements StreamDownloadTask.Listener
{
    public final DownloadCoordinator manager;
    public final String taskId;

    public PageProgressListener( DownloadCoordinator mgr, String tid )
    {
        this.manager = mgr;
        this.taskId = tid;
    }

    private void postStart( String id )
    {
        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 1, id );
        DownloadResult r = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, r );
    }

    private void postSize( String id, int dataLen, int extra )
    {
        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 5, id );
        DownloadResult r = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, r );
    }

    private void postProgress( String id, int pct, long loaded, long total,
                               long elapsed )
    {
        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 2, id );
        // Progress results are the only non-terminal ones carrying figures: the capped percentage
        // goes in attempt, alongside the loaded, total and elapsed values as reported.
        b.attempt = pct;
        b.bytesDownloaded = loaded;
        b.totalBytes = total;
        b.elapsedMillis = elapsed;
        DownloadResult r = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, r );
    }

    private void postComplete( String id )
    {
        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 3, id );
        DownloadResult r = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, r );
    }

    private void postDownloaded( String id, File file, StreamDownloadTask task )
    {
        // Removal comes before notification, so anything reacting to the result already sees the
        // task as inactive. The error and cancel paths keep the same order.
        this.manager.activeTasks.remove( id );
        this.manager.activeCallbacks.remove( id );

        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 6, id );
        b.file = file;
        // The finished result reports 100 percent, a value onProgress never sends. It reads the
        // byte counts from the task when this runnable runs, not when the callback fired.
        b.attempt = 100;
        long dl = task.getDownloadedBytes();
        long total = task.getTotalBytes();
        b.bytesDownloaded = dl;
        b.totalBytes = total;
        DownloadResult result = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, result );
    }

    private void postError( String id, int code, String msg )
    {
        this.manager.activeTasks.remove( id );
        this.manager.activeCallbacks.remove( id );

        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 7, id ).withError( null, code, msg );
        DownloadResult r = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, r );
    }

    private void postCancel( String id )
    {
        this.manager.activeTasks.remove( id );
        this.manager.activeCallbacks.remove( id );

        DownloadCoordinator m = this.manager;
        DownloadResult.DownloadResultBuilder b =
                new DownloadResult.DownloadResultBuilder( 9, id );
        DownloadResult r = new DownloadResult( b );
        DownloadCoordinator.notifyResult( m, r );
    }

    // ---- ApkDownloadListener callbacks ----

    @Override
    public final void onStart()
    {
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        // Every callback follows this pattern: the lambda captures the id now, and the coordinator
        // is touched only later on the handler. A result has therefore not been delivered yet when
        // the callback returns.
        Runnable task = () -> postStart( tid );
        av.handler.post( task );
    }

    @Override
    public final void onRetry( int dataLen, int extra )
    {
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        Runnable task = () -> postSize( tid, dataLen, extra );
        av.handler.post( task );
    }

    @Override
    public final void onProgress( float pct, long loaded, long total,
                                  long elapsed )
    {
        // Scales the fraction to a percent, truncates it, then caps it at 99, so 0.996 gives 99
        // and even 1.0 gives 99 rather than 100.
        int capped = (int) ( pct * 100.0f );
        int pctVal = Math.min( 99, capped );
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        Runnable task =
                () -> postProgress( tid, pctVal, loaded, total, elapsed );
        av.handler.post( task );
    }

    @Override
    public final void onComplete( StreamDownloadTask result )
    {
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        Runnable task = () -> postComplete( tid );
        av.handler.post( task );
    }

    @Override
    public final void onSuccess( StreamDownloadTask result, File localFile )
    {
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        Runnable task = () -> postDownloaded( tid, localFile, result );
        av.handler.post( task );
    }

    @Override
    public final void onError( int errorCode, String message )
    {
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        Runnable task =
                () -> postError( tid, errorCode, message );
        av.handler.post( task );
    }

    @Override
    public final void onCancelled()
    {
        DownloadQueue av = DownloadQueue.getInstance();
        String tid = this.taskId;
        Runnable task = () -> postCancel( tid );
        av.handler.post( task );
    }
}
