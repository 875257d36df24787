/*
 * Coordinates streaming for one station. run starts the decode and playback threads once and then
 * loops over sessions. Each session fetches a stream URL and starts four download threads and a
 * playlist thread, which share pendingQueue, recentUrls and the chunk states under lock. It then
 * polls each second until the player is stopped, the off-timer passes or the playlist thread gives
 * up. Chunks cycle from recycleQueue through pendingQueue and the decode queue back to
 * recycleQueue, while decoded buffers cycle between decodedPool and the playback queue. Failed
 * session fetches are retried up to MAX_RETRIES times in a row before the player stops with status
 * 6.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import jp.solvolor.service.PlayerService;

public final class StreamPlayerThread extends StoppableThread implements Cancellable
    {
    /**
     * Runnables posted here run on the looper of the thread that constructed this object.
     */
    Handler handler;
    PlayerService service;
    DecodeThread decodeThread;
    private PlaylistThread playlistThread;
    private DownloadThread[] downloadThreads;
    PlaybackThread playbackThread;
    private String stationId;
    String stationName;
    private int bufferDuration = 60;
    private String[] extraHeaders = null;
    /**
     * Wall-clock time in ms at which playback stops; Long.MAX_VALUE means no off-timer, since
     * MAX_VALUE minus the current time stays positive.
     */
    private volatile long offtimerEpoch = Long.MAX_VALUE;
    private HttpLoader sessionFetcher = new HttpLoader(HTTP_TIMEOUT, 10, "session", this);
    
    String streamUrl;
    volatile boolean stopped = false;
    public volatile int status;
    volatile boolean sessionActive = false;
    
    /**
     * Idle chunks kept for parseUrlList to reuse, with room for 82.
     */
    ArrayBlockingQueue recycleQueue = new ArrayBlockingQueue(BUFFER_CHUNKS * 2);
    /**
     * Chunks in playlist order. Download threads claim chunks from anywhere in the queue, but
     * trimPendingQueue removes only from the head, so chunks reach the decoder in order.
     */
    ArrayBlockingQueue pendingQueue = new ArrayBlockingQueue(BUFFER_CHUNKS);
    ArrayBlockingQueue decodedPool = new ArrayBlockingQueue(DECODE_QUEUE_LENGTH);
    /**
     * Maps each queued URL to the time its entry expires, so a URL repeated by later playlist
     * fetches is queued only once within RECENT_URL_EXPIRATION_MS.
     */
    private HashMap recentUrls = new HashMap();
    
    private ServiceStopper stopper;
    private static Logger logger = new Logger(LocationStore.lookupString(12));
    
    public StreamPlayerThread(Intent intent, PlayerService service, ServiceStopper stopper)
        {
        this.service = service;
        handler = new Handler(Looper.myLooper());
        this.stopper = stopper;
        updateFromIntent(intent);
        
        int downloadThreadCount = 4;
        downloadThreads = new DownloadThread[downloadThreadCount];
        }
    
    final static int HTTP_TIMEOUT = 10000;
    final static int BUFFER_CHUNKS = 41;
    final static int DECODE_QUEUE_LENGTH = 10;
    
    final static long RECENT_URL_EXPIRATION_MS = 300000;
    final static long PLAYLIST_RETRY_INTERVAL = 5000;
    final static long DOWNLOAD_RETRY_INTERVAL = 2500;
    
    final static long UNDERRUN_NOTIFICATION_INTERVAL = 5000;
    final static long UNDERRUN_RETRY_POLL_INTERVAL = 2000;
    
    final static long SESSION_RETRY_POLL_INTERVAL = 3000;
    final static long POLL_INTERVAL = 1000;
    
    /**
     * 384000 bytes: two seconds of 48000 Hz stereo 16-bit audio at 4 bytes per frame.
     */
    final static int TRACK_BUFFER_BYTES = (48000 * 2 * 4);
    final static int SAMPLES_PER_SECOND = 96000;
    
    final static int MAX_RETRIES = 5;
    
    public final boolean isStationChanged(Intent intent)
        {
        return  !stationId.equals(intent.getStringExtra("station-id")) ||
                bufferDuration != intent.getIntExtra("buffer_duration", 60);
        }
    
    // Returns true when the off-timer stayed the same
    public final boolean updateFromIntent(Intent intent)
        {
        boolean isOfftimerUnchanged = true;
        stationId = intent.getStringExtra("station-id");
        stationName = intent.getStringExtra("station-name");
        bufferDuration = intent.getIntExtra("buffer_duration", 60);
        extraHeaders = intent.getStringArrayExtra("extra_header");
        long epoch = intent.getLongExtra("offtimer_epoch", Long.MAX_VALUE);
        if (offtimerEpoch != epoch)
            {
            isOfftimerUnchanged = false;
            offtimerEpoch = epoch;
            }
        return isOfftimerUnchanged;
        }
    
    @Override
    public final boolean isCancelled()
        {
        return stopped;
        }
    
    /**
     * Milliseconds until the off-timer. Reaching zero records status 2 and stops the player, and a
     * stopped player reports 0.
     */
    private long remainingTime()
        {
        if (stopped)
            return 0;
        long t = offtimerEpoch - System.currentTimeMillis();
        
        if (t <= 0)
            {
            status = 2;
            this.shutdown();
            }
        return t;
        }
    
    private boolean fetchStreamUrl()
        {
        try
            {
            // The buffer duration is sent with 15 added, for example 75 for the default of 60.
            String sessionUrl = String.format(LocationStore.lookupString(2), stationId, Integer.valueOf(bufferDuration + 15));
            sessionFetcher.enableCookies(true);
            // The extra headers apply only to this request and are cleared once it returns.
            sessionFetcher.headers = extraHeaders;
            byte[] res = sessionFetcher.fetch(sessionUrl);
            sessionFetcher.headers = null;
            
            if (res == null)
                return false;
            
            streamUrl = new String(res, "UTF-8");
            // Only a response that begins with http counts as a stream URL; anything else makes
            // the attempt fail.
            if (streamUrl.startsWith("http"))
                return true;
            }
        catch (Throwable ignore)
            {}
        
        return false;
        }
    
    @Override
    public final void shutdown()
        {
        // Setting stopped ends every loop that polls it, in this thread and in the worker threads;
        // cancelling the fetcher cuts short a session request in progress.
        stopped = true;
        wakeUp();
        sessionFetcher.cancel();
        }
    
    @Override
    public final void run()
        {
        handler.post(new PlayStartNotifier(this));
        
        decodeThread = new DecodeThread(this);
        playbackThread = new PlaybackThread(this);
        playbackThread.setPriority(Thread.MAX_PRIORITY);
        
        decodeThread.start();
        playbackThread.start();
        
        status = 3;
        int streamFailCount = 0;
        
        while (!stopped && remainingTime() > 0)
            {
            if (fetchStreamUrl())
                {
                sessionActive = true;
                
                synchronized (lock)
                    {
                    // A new session starts with an empty queue and forgets earlier URLs, so its
                    // playlist is queued afresh.
                    pendingQueue.clear();
                    recentUrls.clear();
                    }
                
                for (int threadIndex = 0; threadIndex < downloadThreads.length; threadIndex++)
                    {
                    DownloadThread thread = downloadThreads[threadIndex] = new DownloadThread(this);
                    thread.setDaemon(true);
                    thread.start();
                    }
                playlistThread = new PlaylistThread(this);
                
                playlistThread.start();
                
                while (!stopped)
                    {
                    long remaining = remainingTime();
                    if (remaining <= 0)
                        break;
                    
                    // The playlist thread cancels itself when its fetches stop producing data, and
                    // this ends the session so the outer loop fetches a new stream URL.
                    if (playlistThread.cancelled)
                        {
                        if (!stopped)
                            handler.post(new RestartSessionRetryTask(this));
                        
                        break;
                        }
                    else if (remaining > POLL_INTERVAL)
                        remaining = POLL_INTERVAL;
                    
                    pauseFor(remaining);
                    }
                
                sessionActive = false;
                
                synchronized (lock)
                    {
                    playlistThread.shutdown();
                    
                    for (DownloadThread thread : downloadThreads)
                        thread.shutdown();
                    
                    // A completed session resets the failure count, so only consecutive failed
                    // fetches count toward MAX_RETRIES.
                    streamFailCount = 0;
                    }
                }
            else if (!stopped)
                {
                handler.post(new RestartSessionTask(this));
                // The fifth failure in a row stops the player; each earlier failure waits
                // SESSION_RETRY_POLL_INTERVAL and tries again.
                if (++streamFailCount >= MAX_RETRIES)
                    {
                    status = 6;
                    this.shutdown();
                    break;
                    }
                
                pauseFor(SESSION_RETRY_POLL_INTERVAL);
                }
            else
                break;
            }
        
        this.shutdown();
        playbackThread.shutdown();
        decodeThread.wakeUp();
        
        playbackThread.stopAndAwait(logger, "player_thread");
        decodeThread.stopAndAwait(logger, "decode_thread");
        if (stopper != null)
            stopper.stopIfIdle();
        }
    
    /**
     * Monitor that guards pendingQueue, recentUrls and chunk state changes; idle download threads
     * wait on it.
     */
    Date lock = new Date();
    
    /**
     * Splits a playlist body into lines and queues each new http URL as a chunk; returns false
     * only when the bytes cannot be decoded.
     */
    final boolean parseUrlList(byte[] buffer, long now)
        {
        String[] urls;
        try
            {
            String s = new String(buffer, "UTF-8");
            urls = s.split("\n");
            }
        catch (Throwable t)
            {
            t.printStackTrace();
            return false;
            }
        
        synchronized (lock)
            {
            for (String u : urls)
                {
                u = u.trim();
                if (u.startsWith("http") && !recentUrls.containsKey(u))
                    {
                    // The entry is recorded even when the chunk is not queued below, so a URL
                    // dropped for lack of room is not queued again while its entry lasts.
                    recentUrls.put(u, new Long(now + RECENT_URL_EXPIRATION_MS));
                    AudioChunk chunk = (AudioChunk) recycleQueue.poll();
                    if (chunk == null)
                        chunk = new AudioChunk(this);
                    chunk.state = AudioChunk.STATE_NEW;
                    chunk.url = u;
                    // Trimming first moves finished chunks off the head, which may free a place
                    // for this chunk.
                    trimPendingQueue();
                    
                    if (pendingQueue.size() < BUFFER_CHUNKS)
                        {
                        putChunk(pendingQueue, chunk);
                        // notify wakes one waiting download thread for the one new chunk.
                        lock.notify();
                        }
                    else
                        putChunk(recycleQueue, chunk);
                    }
                
                }
            // Expired keys are collected first and removed afterwards, since removing them while
            // iterating the entry set would break the iteration. An entry added at now = 1000000
            // expires at 1300000 and is removed by the first call whose now reaches that value.
            ArrayList temp = new ArrayList(recentUrls.size());
            Set set = recentUrls.entrySet();
            Iterator iter = set.iterator();
            while (iter.hasNext())
                {
                Map.Entry me = (Map.Entry) iter.next();
                Long expiration = (Long) me.getValue();
                if (now >= expiration)
                    temp.add(me.getKey());
                }
            
            for (Object key : temp)
                recentUrls.remove(key);
            }
        
        return true;
        }
    
    /**
     * Moves chunks off the head of pendingQueue while the head is finished: failed chunks go to
     * recycleQueue and downloaded ones to the decode queue. It stops at the first chunk still
     * downloading, so a later chunk that finished early waits its turn. For example, a queue
     * starting with DOWNLOADED, NULL, DOWNLOADING, DOWNLOADED sends one chunk to decode, recycles
     * one and stops.
     */
    final void trimPendingQueue()
        {
        synchronized (lock)
            {
            AudioChunk resubmit;
            while (true)
                {
                AudioChunk first = (AudioChunk) pendingQueue.peek();
                if (first == null)
                    break;
                
                if (first.state == AudioChunk.STATE_NULL)
                    {
                    resubmit = (AudioChunk) pendingQueue.poll();
                    putChunk(recycleQueue, resubmit);
                    }
                else if (first.state == AudioChunk.STATE_DOWNLOADED)
                    {
                    resubmit = (AudioChunk) pendingQueue.poll();
                    putChunk(decodeThread.decodeQueue, resubmit);
                    decodeThread.wakeUp();
                    }
                else if (first.state == AudioChunk.STATE_NEW &&
                            pendingQueue.size() > 37)
                    {
                    // When more than 37 chunks are queued, unstarted chunks at the head are
                    // dropped until 37 remain.
                    resubmit = (AudioChunk) pendingQueue.poll();
                    putChunk(recycleQueue, resubmit);
                    }
                else
                    break;
                }
            }
        }
    
    /**
     * Blocking put; if the wait is interrupted, the chunk is not queued and the exception is
     * swallowed.
     */
    final static void putChunk(ArrayBlockingQueue queue, AudioChunk chunk)
        {
        try
            {
            queue.put(chunk);
            }
        catch (InterruptedException ignore)
            {}
        catch (Throwable t)
            {
            t.printStackTrace();
            }
        }
    }
