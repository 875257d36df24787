/*
 * Runs a tabbed station screen with a topics list and a program-info page for the station held in
 * a PlaybackController, and rotates a banner image fed from the station's feed. The lifecycle
 * methods start a new AutoUpdateThread in onResume and stop it in onPause, and a station switch
 * stops it, resets the views through showLoading and starts a fresh one. The methods that take an
 * HttpLoader fetch the EPG, the feed and the banner bitmaps and set the volatile expiry times and
 * feedItems. The other methods show those results in the views. Log URLs are queued by sendLog and
 * drained by flushLogQueue.
 */
package jp.solvolor.gui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppInfoClickListener;
import unnamed.AutoUpdateThread;
import unnamed.BannerClickListener;
import unnamed.BroadcastItemClickListener;
import unnamed.BroadcastListAdapter;
import unnamed.BroadcastSelectClickListener;
import unnamed.CachedObject;
import unnamed.ContentItem;
import unnamed.ContentList;
import unnamed.ContentParser;
import unnamed.EmptyClickListener;
import unnamed.HttpLoader;
import unnamed.LocationStore;
import unnamed.Logger;
import unnamed.MemoClickListener;
import unnamed.MenuClickListener;
import unnamed.NextStationClickListener;
import unnamed.PlaybackController;
import unnamed.PreviousStationClickListener;
import unnamed.ProgramItem;
import unnamed.ProgramParser;
import unnamed.ProgramUtils;
import unnamed.SolvolorXmlParser;
import unnamed.TimetableListClickListener;

@SuppressWarnings("unchecked")
public class SolvolorBroadcastListGui
extends TabActivity
implements
	GestureDetector.OnGestureListener,
	OnTabChangeListener
{
	/**
	 * Passed to stopAndAwait each time the worker thread is stopped.
	 */
	private static Logger logger=new Logger(LocationStore.lookupString(10));
	public SolvolorBroadcastListGui activity=this;
	public Handler handler=new Handler();
	private Random random=new Random();
	/**
	 * Captures the integer in the first ttl element of an EPG response; fetchEpgProgram reads it
	 * as seconds to the next refresh.
	 */
	private Pattern ttlPattern=Pattern.compile("<ttl>(\\d+)</ttl>");

	/**
	 * Epoch milliseconds; showLoading sets all three to one millisecond before now, so they read
	 * as already passed, and they are volatile so a write on one thread is seen by others.
	 */
	public volatile long epgExpireTime;
	public volatile long topicsExpireTime;
	public volatile long feedExpireTime;
	/**
	 * Round-robin position in feedItems; pickBanner wraps it to 0 once it reaches the list size.
	 */
	private volatile int feedIndex=0;
	/**
	 * Banner items of the last parsed feed; showLoading nulls it, so pickBanner returns null until
	 * fetchTopics parses a feed again.
	 */
	private volatile ArrayList feedItems;
	public PlaybackController controller;

	/**
	 * Bitmaps handed to ProgramUtils.loadBitmap; memoryCache below maps a URL or feed key to a
	 * CachedObject with its store time.
	 */
	private HashMap bitmapCache=new HashMap();
	/**
	 * Unbounded queue of log URLs; sendLog adds to it and flushLogQueue removes from it.
	 */
	private LinkedBlockingQueue logQueue=new LinkedBlockingQueue();
	private HashMap memoryCache=new HashMap();

	private BroadcastListAdapter topicsAdapter;
	private HashMap logoBitmaps;
	private String noEpgHtml;
	private String dataProgressHtml;
	private GestureDetector gestureDetector;
	private AutoUpdateThread timer;

	private SolvolorXmlParser currentBanner;

	private TextView tab1Label;
	private TextView tab2Label;
	private ListView nowOnAirList;
	private WebView programInfoView;
	private ImageView broadcastIcon;

	@Override
	public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.radikobroadcastlistgui);

			//ジェスチャー用意
			gestureDetector=new GestureDetector(this);

			// Wires every button's listener and hides Button31 and Button32.
			initButtons(this);

			//タブ部分用意
			programInfoView=(WebView)findViewById(R.id.programinfo);
			broadcastIcon=(ImageView)findViewById(R.id.broadicon);
			TabHost tabs=getTabHost();
			// Tab 1 starts selected, so its label starts with black text and tab 2's with white;
			// onTabChanged keeps the colours matched to the current tab.
			tab1Label=createTab(tabs,"tab1",R.string.Tab_Topics,R.id.nowonairlist,true);
			tab2Label=createTab(tabs,"tab2",R.string.Tab_ProgramInfo,R.id.programinfo,false);
			tabs.setCurrentTab(0);
			tabs.setOnTabChangedListener(this);
			nowOnAirList=(ListView)findViewById(R.id.nowonairlist);
			// The adapter starts empty; showLoading later adds the progress placeholder.
			topicsAdapter=new BroadcastListAdapter(this,R.layout.radikobroadcastlistguitablist,new ArrayList());
			nowOnAirList.setAdapter(topicsAdapter);
			nowOnAirList.setOnItemClickListener(new BroadcastItemClickListener(this));

			// noEpgHtml is shown when showProgramInfo gets null, and dataProgressHtml is shown by
			// showLoading while data loads.
			noEpgHtml=String.format("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body><font size=3><b>%s<b></font></body>",getString(R.string.CouldNotDownloadEpgs));
			dataProgressHtml=String.format("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body><font size=3><b>%s<b></font></body>",getString(R.string.DataProgress));
			// Must follow the adapter setup, because loadIntent clears topicsAdapter.
			loadIntent(getIntent());
		}catch(Throwable e){e.printStackTrace();}
	}

	/**
	 * Builds a text-label tab indicator and returns the label so onTabChanged can recolour it.
	 */
	private TextView createTab(TabHost tabs,String tag,int labelId,int contentId,boolean selected){
		TabSpec spec=tabs.newTabSpec(tag);
		TextView tab=new TextView(this);
		tab.setText(getString(labelId));
		tab.setBackgroundResource(R.drawable.tabselcolor);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(selected?0xff000000:0xffffffff);
		tab.setTextSize(16);
		spec.setIndicator(tab);
		spec.setContent(contentId);
		tabs.addTab(spec);
		return tab;
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		try{
			loadIntent(intent);
		}catch(Throwable e){e.printStackTrace();}
	}

	/**
	 * Replaces the controller for each intent and rebuilds the station-id-to-logo map that
	 * showLoading reads.
	 */
	private void loadIntent(Intent intent){
		//コントローラ用意
		controller=new PlaybackController(this,intent,1);
		//局一覧マップを用意
		logoBitmaps=controller.buildStationMap();
		topicsAdapter.clear();
	}

	private void initButtons(SolvolorBroadcastListGui gui){
		ImageButton prev=(ImageButton)gui.findViewById(R.id.Button11);
		ImageButton next=(ImageButton)gui.findViewById(R.id.Button12);
		prev.setOnClickListener(new PreviousStationClickListener(gui));
		next.setOnClickListener(new NextStationClickListener(gui));
		ImageButton buttont1=(ImageButton)gui.findViewById(R.id.Button31);
		ImageButton buttont2=(ImageButton)gui.findViewById(R.id.Button32);
		buttont1.setVisibility(View.INVISIBLE);
		buttont2.setVisibility(View.INVISIBLE);
		((ImageButton)gui.findViewById(R.id.Bannericon)).setOnClickListener(new BannerClickListener(gui));
		Button appinfo=(Button)gui.findViewById(R.id.FMnowonair);
		Button sched=(Button)gui.findViewById(R.id.FMtimetable);
		Button memo=(Button)gui.findViewById(R.id.FMmeno);
		Button home=(Button)gui.findViewById(R.id.FMappinfo);
		appinfo.setOnClickListener(new EmptyClickListener(gui));
		sched.setOnClickListener(new TimetableListClickListener(gui));
		memo.setOnClickListener(new MemoClickListener(gui));
		home.setOnClickListener(new AppInfoClickListener(gui));
		((Button)gui.findViewById(R.id.Button01)).setOnClickListener(new BroadcastSelectClickListener(gui));
		((Button)gui.findViewById(R.id.Button02)).setOnClickListener(new MenuClickListener(gui));
	}

	/**
	 * Returns a value only if it was stored at or after minTime. With minTime = now - 60000, an
	 * entry stored 30 s ago is returned and one stored 90 s ago gives null.
	 */
	private Object getCachedObject(String key,long minTime){
		if(memoryCache.containsKey(key)){
			CachedObject holder=(CachedObject)memoryCache.get(key);
			if(holder.timeMillis>=minTime){
				return holder.value;
			}
		}
		return null;
	}

	/**
	 * A second put with the same key replaces the earlier entry and its time.
	 */
	private void putCachedObject(String key,Object value,long time){
		CachedObject holder=new CachedObject(this);
		holder.value=value;
		holder.timeMillis=time;
		memoryCache.put(key,holder);
	}

	@Override
	protected void onPause(){
		super.onPause();
		try{
			// A failure in stopping the worker is printed and does not stop
			// controller.cancelUpdate from running.
			timer.stopAndAwait(logger,"timer_worker");
		}catch(Throwable e){e.printStackTrace();}
		controller.cancelUpdate();
	}

	@Override
	protected void onResume(){
		super.onResume();
		controller.startUpdate(null);
		try{
			// A new thread each time, since onPause stopped the previous one.
			timer=new AutoUpdateThread(this);
			timer.start();
		}catch(Throwable e){e.printStackTrace();}
	}

	@Override
	protected void onStart(){
		super.onStart();
		try{
			// wantPlay is cleared before startPlayer, so one request starts the player once;
			// showLoading then runs on every start.
			if(controller.wantPlay){
				controller.wantPlay=false;
				controller.startPlayer();
			}
			showLoading();
		}catch(Throwable e){e.printStackTrace();}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The controller sees each key event first, and the default handling runs only when it
		// returns false.
		if(controller.onKeyDown(keyCode,event)){
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		if(controller.onKeyUp(keyCode,event)){
			return true;
		}
		return super.onKeyUp(keyCode,event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event){
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event){
	}

	@Override
	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY){
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event){
	}

	@Override
	public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY){
		boolean result=false;
		final float density=getResources().getDisplayMetrics().density;
		// The horizontal travel is converted from pixels to dp. For example, 150 px at density 2
		// gives 75, which passes the 50 threshold.
		final int distance=(int)((e2.getX()-e1.getX())/density);
		// Only mostly horizontal flings count; a positive velocityX, a rightward fling, calls
		// switchToPrevStation.
		if(Math.abs(distance)>50&&Math.abs(velocityX)>Math.abs(velocityY)){
			if(velocityX>0){
				switchToPrevStation();
			}else{
				switchToNextStation();
			}
			result=true;
		}

		return result;
	}

	@Override
	public boolean onDown(MotionEvent event){
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Touches reach onFling only through the detector.
		if(gestureDetector.onTouchEvent(event)){
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTabChanged(String tab){
		// The tags match those passed to createTab.
		if(tab.equals("tab1")){
			tab1Label.setTextColor(0xff000000);
			tab2Label.setTextColor(0xffffffff);
		}else{
			tab2Label.setTextColor(0xff000000);
			tab1Label.setTextColor(0xffffffff);
		}
	}

	/**
	 * Steps to the previous station and starts playback. The old worker is stopped before
	 * showLoading resets the views and expiry times, and a new worker is started afterwards.
	 */
	public final void switchToPrevStation(){
		//局を切り替え
		controller.stationId=controller.getPrevStationId();
		controller.startPlayer();
		//画面を再表示
		timer.stopAndAwait(logger,"timer_worker");
		showLoading();
		timer=new AutoUpdateThread(this);
		timer.start();
	}

	/**
	 * Mirrors switchToPrevStation, using the next station id.
	 */
	public final void switchToNextStation(){
		//局を切り替え
		controller.stationId=controller.getNextStationId();
		controller.startPlayer();
		//画面を再表示
		timer.stopAndAwait(logger,"timer_worker");
		showLoading();
		timer=new AutoUpdateThread(this);
		timer.start();
	}

	/**
	 * Shows the station logo if the map has one. It puts placeholders in both tabs and drops the
	 * banner items. It then marks the EPG, topics and feed data as expired.
	 */
	private void showLoading(){
		String id=controller.stationId;
		Bitmap resource=(Bitmap)logoBitmaps.get(id);
		if(resource!=null){
			broadcastIcon.setImageBitmap(resource);
		}
		programInfoView.loadData(dataProgressHtml,"text/html","UTF-8");
		feedItems=null;
		topicsAdapter.clear();
		ProgramItem item=new ProgramItem();
		item.type="other";
		item.contentId="TOPICS_PROGRESS";
		item.title=getString(R.string.DataProgress);
		topicsAdapter.add(item);
		topicsAdapter.notifyDataSetChanged();
		long updateTimeLimit=System.currentTimeMillis()-1;
		topicsExpireTime=updateTimeLimit;
		epgExpireTime=updateTimeLimit;
		feedExpireTime=updateTimeLimit;
	}

	//////////画面更新///////////

	public final void sendLog(boolean sync,String url){
		// Queues the URL and wakes the worker. When sync is true it then waits in 100 ms steps,
		// for up to 3000 ms, until the queue is empty.
		try{
			logQueue.put(url);
			timer.wakeUp();
		}catch(Throwable e){e.printStackTrace();}

		if(sync){
			long start=System.currentTimeMillis();
			long timeout=3000;
			while(logQueue.size()>0&&(System.currentTimeMillis()-start)<timeout){
				synchronized(this){
					try{
						wait(100);
					}catch(Throwable e){e.printStackTrace();}
				}
			}
		}
	}

	/**
	 * Takes URLs until the queue is empty or the loader is cancelled, and fetches each one. A URL
	 * is removed before its fetch, so sendLog's wait can end while that fetch is still running.
	 * Returns true if at least one URL was taken.
	 */
	public final boolean flushLogQueue(HttpLoader loader){
		int c=0;
		while(!loader.isCancelled()){
			String url=(String)logQueue.poll();
			if(url==null){
				break;
			}
			loader.fetch(url);
			c++;
		}
		return c!=0;
	}

	/**
	 * A null or empty list replaces the whole list with a single TOPICS_ERROR row.
	 */
	public final void updateTopics(ArrayList items){
		if(items==null||items.isEmpty()){
			ProgramItem item=new ProgramItem();
			item.type="other";
			item.contentId="TOPICS_ERROR";
			item.title=getString(R.string.CouldNotDownloadFeeds);
			topicsAdapter.clear();
			topicsAdapter.add(item);
			topicsAdapter.notifyDataSetChanged();
			return;
		}
		// Notification is turned off during the edits so the list redraws once, at the end.
		topicsAdapter.setNotifyOnChange(false);
		// A lone progress or error placeholder is dropped before the merge, so it is not kept as
		// an old id.
		if(topicsAdapter.getCount()==1){
			ProgramItem item=(ProgramItem)topicsAdapter.getItem(0);
			if(item.contentId.equals("TOPICS_PROGRESS")
				||item.contentId.equals("TOPICS_ERROR")){
				topicsAdapter.clear();
			}
		}
		int count=topicsAdapter.getCount();
		HashSet oldIds=new HashSet();
		for(int i=0;i<count;i++){
			oldIds.add(((ProgramItem)topicsAdapter.getItem(i)).contentId);
		}
		// Walking backwards and inserting at 0 keeps the new items in their given order. For
		// example, the list [A,B] and items [C,A,D] give [D,A,B] and then [C,D,A,B]; A is skipped
		// and only C and D are logged.
		for(int i=items.size()-1;i>=0;i--){
			ProgramItem tmp=(ProgramItem)items.get(i);
			if(!oldIds.contains(tmp.contentId)){
				topicsAdapter.insert(tmp,0);
				sendLog(false,String.format("http://log.solvolor.jp/%1$s/view/view.gif?contents=%2$s&client=android",tmp.stationId,tmp.contentId));
			}
		}
		// Keeps the first ten rows by removing from the end, where the oldest rows are.
		while(topicsAdapter.getCount()>10){
			topicsAdapter.remove(topicsAdapter.getItem(10));
		}
		topicsAdapter.setNotifyOnChange(true);
		topicsAdapter.notifyDataSetChanged();
		nowOnAirList.invalidate();
	}

	public final void showProgramInfo(String html){
		if(html==null){
			html=noEpgHtml;
		}
		programInfoView.loadData(html,"text/html","UTF-8");
	}

	//////////データ取得/////////

	public final String fetchEpgProgram(long now,HttpLoader loader,String stationId,String areaId){
		// Before the fetch, the expiry is set to now plus 0–4 whole minutes; it stays at that
		// value if the fetch returns null or throws.
		try{
			epgExpireTime=now+(1000*60*random.nextInt(5));
			String url=String.format("http://solvolor.jp:80/epg/newepg/epgapi.php?area_id=%1$s&mode=%2$s",areaId,"now");
			long t=now;
			// A cached response is reused only if it was stored within the last 3 s, and then t
			// stays at now.
			String text=(String)getCachedObject(url,t-(1000*3));
			if(text==null){
				byte[] epgbytes=loader.fetch(url);
				if(epgbytes==null){
					return null;
				}
				text=new String(epgbytes,"UTF-8");
				t=System.currentTimeMillis();
				putCachedObject(url,text,t);
			}
			Matcher matchTtl=ttlPattern.matcher(text);
			if(!matchTtl.find()){
				// A response with no ttl is retried one minute after t.
				epgExpireTime=t+(1000*60);
				return null;
			}
			// The expiry is t plus (ttl + 3 + 0..14) seconds. For example, ttl 60 gives 63 to 77 s
			// after t. The method returns the program HTML found for stationId.
			epgExpireTime=t+(((Integer.parseInt(matchTtl.group(1),10)+3)+random.nextInt(15))*1000);
			ProgramParser p=new ProgramParser();
			return ProgramUtils.buildProgramHtml(p.findProgram(text,stationId));
		}catch(Throwable e){e.printStackTrace();}
		return null;
	}

	public final ArrayList fetchTopics(long now,HttpLoader loader,String stationId){
		// Reuses the item list cached under "feed/" + stationId if it was stored within the last
		// minute; a cache hit leaves feedExpireTime unchanged.
		try{
			String cacheName="feed/"+stationId;
			long t=now;
			ArrayList result=(ArrayList)getCachedObject(cacheName,t-(1000*60*1));
			if(result==null){
				byte[] doc=loader.fetch(String.format("http://solvolor.jp:80/station/feed/%1$s/feed.xml",stationId));
				// A null fetch returns null without touching feedExpireTime.
				if(doc==null){
					return null;
				}
				String feedXml=new String(doc,"UTF-8");
				ContentParser p=new ContentParser();
				ContentList content=p.parseContent(feedXml);
				// A freshly parsed feed replaces the banner rotation, and the next feed check is
				// set two minutes ahead.
				feedItems=content.banners;
				feedExpireTime=System.currentTimeMillis()+(1000*60*2);
				result=ProgramUtils.buildItemList(topicsAdapter,activity,stationId,content);
				// Only a non-null list is cached.
				if(result!=null){
					putCachedObject(cacheName,result,System.currentTimeMillis());
				}
			}
			return result;
		}catch(Throwable e){e.printStackTrace();}
		// Reached only after an exception; the next feed attempt is put ten minutes off.
		feedExpireTime=System.currentTimeMillis()+(1000*60*10);
		return null;
	}

	public final SolvolorXmlParser pickBanner(HttpLoader loader,String type){
		try{
			SolvolorXmlParser banner=null;
			// Works on a local copy, so showLoading nulling the field does not affect this call.
			ArrayList items=feedItems;
			if(items!=null&&items.size()!=0){
				// For example, with 3 items and feedIndex at 3, it wraps to item 0.
				if(feedIndex>=items.size()){
					feedIndex=0;
				}
				ContentItem item=(ContentItem)items.get(feedIndex);
				String imgUrl=item.imageUrl;
				Bitmap bitmapResource=ProgramUtils.loadBitmap(loader,bitmapCache,this.activity,imgUrl,null,imgUrl);
				if(bitmapResource!=null){
					banner=new SolvolorXmlParser(this);
					banner.websiteUrl=item.websiteUrl;
					banner.contentId=item.contentId;
					banner.bitmap=bitmapResource;
					banner.type=type;
					// The index moves on only when the bitmap loaded, so an item whose image
					// failed is tried again on the next call.
					feedIndex++;
				}
			}
			return banner;
		}catch(Throwable e){e.printStackTrace();}
		return null;
	}

	/**
	 * A null banner leaves the current image in place. Otherwise the banner is remembered for
	 * openBannerLink and its view is logged.
	 */
	public final void showBanner(SolvolorXmlParser banner){
		if(banner==null){
			return;
		}
		ImageButton bannericon=(ImageButton)findViewById(R.id.Bannericon);
		bannericon.setImageBitmap(banner.bitmap);
		bannericon.setPadding(0,0,0,0);
		currentBanner=banner;
		sendLog(false,String.format("http://log.solvolor.jp/%1$s/view/view.gif?contents=%2$s&client=android",banner.type,banner.contentId));
	}

	public final void openBannerLink(){
		if(currentBanner==null){
			return;
		}
		// The click is logged with sync true, so the browser launch waits up to 3 s for the log
		// queue to drain.
		sendLog(true,String.format("http://log.solvolor.jp/%1$s/click/click.gif?contents=%2$s&client=android",currentBanner.type,currentBanner.contentId));
		try{
			Intent jump=new Intent(Intent.ACTION_VIEW,Uri.parse(currentBanner.websiteUrl));
			// A new task is requested for the browser's activity.
			jump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(jump);
		}catch(Throwable e){e.printStackTrace();}
	}

}
