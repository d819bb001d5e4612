/*
 * Streams a remote video to a local player through an in-process HTTP proxy and caches the bytes
 * on disk as they pass. resolveRemoteAddress parses mUri on a background thread, records the
 * remote host and port, rewrites the URI to point at mProxyHost:mProxyPort and posts it to
 * mHandler. runProxyServer opens or creates the cache file, then accepts connections on
 * mServerSocket until mStopped, starting one ProxyConnectionThread for each. Each connection
 * forwards the player's request upstream, replays cached bytes when it can, relays the rest and
 * writes it into the shared cache file under mLock. Once the cache file's length equals
 * mContentLength it is closed and renamed to mLocalFile.
 */
package com.dw.btime.bbstory.themestore.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dw.btime.media.HttpGetProxyUtils;
import com.dw.btime.media.HttpParser;
import com.dw.btime.media.ProxyConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public abstract class SimpleBaseVideoPlayer {
    protected static final String TAG = "SimpleBaseVideoPlayer";
    private String mRemoteHost;
    private int mRemotePort = -1; // -1 means not specified
    String mProxyHost;
    int mProxyPort;
    private SocketAddress mRemoteAddress;

    protected String mLocalFile;
    protected Uri mUri;

    /**
     * Defaults to Long.MAX_VALUE; it is saved with mPosition in onSaveInstanceState.
     */
    long mResumeTimeout = Long.MAX_VALUE;
    long mPosition = 0;

    protected Context mContext;
    /**
     * Volatile because the accept loop and every connection thread poll it while another thread
     * sets it.
     */
    volatile boolean mStopped = false;
    /**
     * Expected full size in bytes; the cache file counts as complete only when its length equals
     * this exactly.
     */
    int mContentLength;
    boolean mDownloading;
    /**
     * When true, a connection stops reading once it has relayed every byte of the response's
     * start-to-end range.
     */
    boolean mStopAtRangeEnd;
    
    /**
     * Must already be bound before runProxyServer runs, since the accept loop dereferences it
     * directly.
     */
    ServerSocket mServerSocket = null;
    
    protected boolean mDataChanged = false;
    
    /**
     * Writes under the keys "video-position" and "resumeable-timeout" so both values can be read
     * back from the Bundle.
     */
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putLong("video-position", mPosition);
        outstate.putLong("resumeable-timeout", mResumeTimeout);
    }
    
    protected boolean isLocalFile() {
        return mUri != null && "file".equals(mUri.getScheme());
    }

    /**
     * Guards mCacheFile: every write, length check, close and rename from the accept thread or any
     * connection thread happens inside this lock.
     */
    protected final Object mLock = new Object();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * messages posted by proxy threads are handled there and passed to handleVideoMessage.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleVideoMessage(msg);
        }
    };
    

    protected abstract void handleVideoMessage(Message msg);

    /**
     * Parsing runs on a new thread, and the result reaches the owner only through the posted
     * message, never as a return value.
     */
    void resolveRemoteAddress() {
        new Thread() {
            public void run() {
                String rawUri = mUri.toString();
                String proxyUri = "";
                try {
                    URI uri = URI.create(rawUri);
    
                    mRemoteHost = uri.getHost();
                    // With a port in the URI, "host:8080" is replaced by "proxyHost:proxyPort".
                    // Without one, the remote address defaults to port 80 and only the host text
                    // is replaced. String.replace swaps every occurrence of that text.
                    if (uri.getPort() != -1) {
                        mRemoteAddress = new InetSocketAddress(mRemoteHost, uri.getPort());
                        mRemotePort = uri.getPort();
                        proxyUri = rawUri.replace(mRemoteHost + ":" + uri.getPort(), mProxyHost + ":" + mProxyPort);
                    } else {
                        mRemoteAddress = new InetSocketAddress(mRemoteHost, 80);
                        mRemotePort = -1;
                        proxyUri = rawUri.replace(mRemoteHost, mProxyHost + ":" + mProxyPort);
                    }
                } catch (Exception e) {
                }
    
                if (mHandler != null) {
                    // Hand the proxied URI over to the player
                    Message msg = mHandler.obtainMessage(4);
                    // obj carries the rewritten proxy URI string.
                    msg.obj = proxyUri;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    RandomAccessFile mCacheFile = null;
    /**
     * Blocks the calling thread until mStopped is seen, so it has to run on its own thread.
     */
    void runProxyServer() {

        int i = 0;

        String tempFilePath = getTempFilePath( mLocalFile );
        
        File f = new File( tempFilePath );

        // Opening an existing file in "rw" mode keeps its bytes, so data cached by an earlier run
        // can be replayed to the player.
        if ( f.exists() ) {
            try {
                mCacheFile = new RandomAccessFile( f, "rw" );

            } catch ( FileNotFoundException e ) {
                e.printStackTrace();
            }
        } else {
            try {
                f.createNewFile();
                mCacheFile = new RandomAccessFile( f, "rw" );

            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        
        while ( !mStopped ) {
            try {
                Socket clientSocket = mServerSocket.accept();
                // mStopped is checked again after accept returns, so a connection that arrives
                // after stopping is closed instead of served.
                if (!mStopped) {
                    new ProxyConnectionThread(clientSocket, "proxy " + i,
                            i ).start();
                    // i only names each thread and sets its connection id; it is not shared state.
                    i++;
                } else {
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                    break;
                }
            } catch (IOException ioexception) {
                // some network error
                ioexception.printStackTrace();
                Log.e(TAG, ioexception.toString());
            }
        }
        
        // The file is renamed only when its length matches mContentLength exactly; a partial
        // download stays under the temp name for a later run.
        synchronized( mLock ) {
            if ( mCacheFile != null ) {
                try {
                    mCacheFile.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
                mCacheFile = null;
            }

            File tempFile = new File( tempFilePath );
            
            if ( tempFile.exists() && tempFile.length() == mContentLength ) {
                tempFile.renameTo( new File( mLocalFile ) );
            }
        }
    }

    /**
     * For example, "a.mp4" becomes "a.mp4.vp-tmp".
     */
    String getTempFilePath( String localFile ) {
        return localFile + ".vp-tmp";
    }


    /**
     * Handles one player connection: it reads the request, opens an upstream socket and pumps
     * bytes from it to the player and into the cache file.
     */
    class ProxyConnectionThread extends Thread {
        private Socket clientSocket = null;
        private Socket serverSocket = null;
        private int connectionId;

        /**
         * Closes both sockets if the thread is collected without having closed them.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                closeSockets();
            } finally {
                super.finalize();
            }
        }

        /**
         * Sets each socket to null after closing it, so later calls skip it.
         */
        void closeSockets() {
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }

        ProxyConnectionThread(Socket socket, String threadName,
                int connectionId ) {
            clientSocket = socket;
            this.connectionId = connectionId;
            setName(threadName);
        }

        public void run() {
            // Requests are read in 1 KB pieces and responses in 50 KB chunks.
            byte[] request = new byte[1024];
            byte[] response = new byte[50 * 1024];
            try {
                ProxyConfig.ProxyResponse proxyResponse = null;
                HttpParser httpParser = new HttpParser(mRemoteHost, mRemotePort,
                        mProxyHost, mProxyPort);
                // i counts body bytes relayed since canCache became true and drives the range-end
                // stop test.
                int i = 0, c = 0;
                long responsePosition = -1;
                long responseEndPosition = -1;
                // While false, the next upstream chunk is treated as the start of a response,
                // whose header is parsed before any body bytes are cached.
                boolean canCache = false;

                ProxyConfig.ProxyRequest requestTemp = null;

                // Read the request sent by the client.
                while (true) {
                    // Each read refills the buffer from offset 0 and passes its c bytes to
                    // getRequestBody. The loop ends at EOF or once that call returns a request.
                    c = clientSocket.getInputStream().read(request);
                    if (c == -1) {
                        break;
                    }

                    byte[] alignRequest = httpParser.getRequestBody(request, c);
                    if (alignRequest != null) {
                        requestTemp = httpParser.getProxyRequest(alignRequest);
                        break;
                    }
                }

                HttpGetProxyUtils getProxyUtils = new HttpGetProxyUtils(clientSocket, mRemoteAddress);
                
                // Null when the player closed the connection before a complete request was parsed.
                if (requestTemp == null) {
                    closeSockets();
                    return;
                }
                serverSocket = getProxyUtils.sentToServer(requestTemp.body);

                while (!mStopped && null != serverSocket ) {

                    // For example, a range of 100 to 199 holds 100 bytes. 199 - 100 == i - 1 holds
                    // when i reaches 100, so the loop stops before reading past the range.
                    if (mStopAtRangeEnd && responsePosition != -1 && responseEndPosition != 0
                            && (responseEndPosition - responsePosition == i - 1) ) {

                        break;
                    }

                    if ((c = serverSocket.getInputStream().read(response)) == -1) {
                        break;
                    }

                    // Body phase: each chunk goes to the player first, and it is cached only if
                    // that send succeeds.
                    if (canCache) {
                        if ( !getProxyUtils.sendToMP( response, c ) ) {
                            break;
                        }

                        i += c;

                        // The chunk is written at the file offset startPosition, which then
                        // advances by c. Message 1 posts the new offset as a boxed long.
                        if (proxyResponse != null) {
                            try {
                                synchronized (mLock) {
                                    getProxyUtils.writeToFile(mCacheFile, proxyResponse.startPosition, response, c);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, Thread.currentThread().getName() + ": " 
                                        + e.toString());
                            }

                            proxyResponse.startPosition += c;
                            Message msg = mHandler.obtainMessage( 1 );
                            msg.obj = proxyResponse.startPosition;
                            mHandler.sendMessage( msg );
                        }
                    } else {
                        // Header phase: if another connection has already completed the file, it
                        // is finalized here before this response is parsed.
                        try {
                            synchronized( mLock ) {
                                if ( mCacheFile != null ) {
                                    if ( mCacheFile.length() == mContentLength ) {
                                        mCacheFile.close();
                                        mCacheFile = null;
                                        
                                        File f = new File( getTempFilePath( mLocalFile ) );
                                        f.renameTo(new File(mLocalFile));
                                    } 
                                }
                            }
                        } catch ( IOException e1 ) {
                            e1.printStackTrace();
                        }

                        
                        proxyResponse = httpParser.getProxyResponse(response, c);

                        if (proxyResponse != null) {
                            if (!getProxyUtils.sendToMP(proxyResponse.body)) {
                                break;
                            }

                            // The cached bytes sent start at the request's rangePosition. A
                            // positive result means part of the range was served from disk.
                            long prebufferMaxPosition = 0;
                            synchronized( mLock ) {
                                prebufferMaxPosition = getProxyUtils.sendPrebufferToMP(mCacheFile, requestTemp.rangePosition);
                            }
                            if (prebufferMaxPosition > 0)  {
                                // Cached data was served; request the rest from the server
                                long newPosition = prebufferMaxPosition + requestTemp.rangePosition;

                                String newRequestString = httpParser.modifyRequestRange(requestTemp.body,
                                        (int) newPosition);

                                Log.i(TAG, Thread.currentThread().getName() + ": "
                                        + newRequestString);

                                // The first upstream socket is closed because its response
                                // overlaps bytes already sent from the cache.
                                try {
                                    if (serverSocket != null) {
                                        serverSocket.close();
                                    }
                                } catch (IOException e) {
                                }
                                serverSocket = getProxyUtils.sentToServer(newRequestString);

                                synchronized( mLock ) {
                                    // The header of the new response is stripped here, so later
                                    // reads on this socket are body bytes only; its range
                                    // positions feed the stop test.
                                    proxyResponse = getProxyUtils.removeResponseHeader(serverSocket, 
                                            httpParser, mCacheFile);
                                }
                                if (proxyResponse != null) {
                                    responsePosition = proxyResponse.startPosition;
                                    responseEndPosition = proxyResponse.endPosition;
                                }
                                canCache = true;
                                // Skips the code below because the new response's header has
                                // already been handled.
                                continue;
                            }

                            // other holds body bytes that arrived in the same chunk as the header;
                            // they are sent and cached at startPosition like any later chunk.
                            if (proxyResponse.other != null) {
                                if (!getProxyUtils.sendToMP(proxyResponse.other)) {
                                    break;
                                }
                                
                                try {
                                    synchronized( mLock ) {
                                        getProxyUtils.writeToFile( mCacheFile, proxyResponse.startPosition, proxyResponse.other, proxyResponse.other.length );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, Thread.currentThread().getName() + ": "
                                            + e.toString());
                                }
                                proxyResponse.startPosition += proxyResponse.other.length;
                                Message msg = mHandler.obtainMessage( 1 );
                                msg.obj = proxyResponse.startPosition;
                                mHandler.sendMessage( msg );
                            }

                            // Records this response's range for the mStopAtRangeEnd check and
                            // switches to the body phase.
                            responsePosition = proxyResponse.startPosition;
                            responseEndPosition = proxyResponse.endPosition;
                            canCache = true;
                        }
                    } // else
                }

                closeSockets();

            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, Thread.currentThread().getName() + ": " + exception.toString());

            } finally {
                // Repeats the completion check on every exit path, so whichever connection
                // finishes last renames the completed temp file.
                closeSockets();
                try {
                    synchronized(mLock) {
                        if ( mCacheFile != null ) {
                            if ( mCacheFile.length() == mContentLength ) {
                                mCacheFile.close();
                                mCacheFile = null;
                                
                                File f = new File( getTempFilePath( mLocalFile ) );
                                f.renameTo(new File(mLocalFile));
                            } 
                        }
                    }
                    
                } catch (IOException ioexception) {

                    ioexception.printStackTrace();
                }
            }
        }

    }

    /**
     * Callbacks for player state changes; onBuffer and onProgress report a pair of long amounts.
     */
    public interface OnPlayerStatusChangeListener {
        void onReady();
        void onPrepare();
        void onError();
        void onBuffer( long downloaded, long total );
        void onProgress(long position, long duration);
        void onVideoPlay();
        void onVideoPause();
        void onPlayComplete();
    }
}
