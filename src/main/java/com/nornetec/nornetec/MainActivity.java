/*
 * A single-screen web browser built on a WebView: a text field and buttons load addresses, move
 * through history and open overlay panels for settings, preferences and bookmarks. Typed text
 * passes through adresa before loadUrl, and the WebViewClient writes each started page's URL back
 * into the field and into akastranka, which refresh and bookadd later reuse. The home page, the
 * bookmark count and the bookmark slots live in fields that uloz writes to a private
 * SharedPreferences file and nacitaj reads back, so handlers that change them call one of the two.
 * A background Timer keeps menu in step with the settings panel, and menu decides whether the menu
 * key or button shows or hides that panel.
 */
package com.nornetec.nornetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.AppnextTrack;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
public class MainActivity extends Activity implements View.OnClickListener  {

public static final String TAG="nornetec";

ProgressBar progressBar;
EditText findedit;
EditText homepage;
String urls="";
// Home address, without a scheme; adresa adds one before loading, and nacitaj replaces it with the
// stored "home" value when one exists.
String domov="www.google.com";
private WebView webView;
// 1 when the settings panel was visible at the Timer's last tick, else 0; read by the menu button
// and the menu key to toggle the panel.
int menu=0;
WebSettings webSettings;
LinearLayout settings;
LinearLayout book;
LinearLayout linear;
RelativeLayout sett;
// 0 or 1, tracking whether network images are currently blocked, so the noimage button can flip
// the setting.
int blokovane=0;
static final int MAXZAL=30;
// Bookmark slots; the first zalozka entries are real bookmarks and the rest keep the "Empty" text
// set in onCreate.
String[] books=new String[MAXZAL];
// Number of used slots in books, in the range 0 to MAXZAL; also the index of the next free slot.
int zalozka;
int touchx=0;
int touchy=0;
// URL of the page last reported by onPageStarted; refresh reloads it and bookadd stores it.
String akastranka;
Spinner spinner;
Spinner spinner2;
Appnext appnext;
// Text of the bookmark chosen in spinner2, loaded by the bookgo button.
String vyberz;
ArrayAdapter adapter;
Timer timer;

	  
	  
	  @Override
	public boolean onTouchEvent ( MotionEvent ev ){
		 
		 	// The Activity only receives touches that no child view consumed; a touch lower than
		 	// the search field's height plus one pixel takes focus away from the field.
		 	touchx=(int) ev.getX();
		 	touchy=(int) ev.getY();
		 	if (touchy>(findedit.getHeight()+1))
		 	{
		 		zrusfocable();
		 	}
		 	
		   // Returning false leaves the event unconsumed.
		   return false ;
	}

	@Override
	public void onBackPressed() {    //Metóda na tlačidlo späť
		// Any open appnext bubble is hidden first; then Back walks the WebView history and only
		// closes the activity once there is nothing to go back to.
		appnext.hideBubble();
	  if(webView.canGoBack()) {
	   webView.goBack();
	  } else{
	   finish();
	  }
	}
	
	  @Override
	  @SuppressLint({ "NewApi", "SdCardPath" })
	  /*Metóda ktorá sa sputí pri spustení*/
	  protected void onCreate(Bundle savedInstanceState) {
		 
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main  );
	    
	    appnext =  new Appnext(this);
	    appnext.setAppID("YOUR_APPNEXT_APP_ID");
	   
	    
	    findViewById(R.id.find).setOnClickListener(this);  //priradenia tlačidiel
	    findViewById(R.id.remove).setOnClickListener(this);
	    findViewById(R.id.back).setOnClickListener(this);
	    findViewById(R.id.home).setOnClickListener(this);
	    findViewById(R.id.close).setOnClickListener(this);
	    findViewById(R.id.settings).setOnClickListener(this);
	    findViewById(R.id.backsett).setOnClickListener(this);
	    findViewById(R.id.settingbuttonx).setOnClickListener(this);
	    findViewById(R.id.bookmarks).setOnClickListener(this);
	    findViewById(R.id.bookadd).setOnClickListener(this);
	    findViewById(R.id.bookback).setOnClickListener(this);
	    findViewById(R.id.bookgo).setOnClickListener(this);
	    findViewById(R.id.forward).setOnClickListener(this);
	    findViewById(R.id.cookies).setOnClickListener(this);
	    findViewById(R.id.history).setOnClickListener(this);
	    findViewById(R.id.noimage).setOnClickListener(this);
	    findViewById(R.id.refresh).setOnClickListener(this);
	    findViewById(R.id.hisback).setOnClickListener(this);
	    findViewById(R.id.moreapps).setOnClickListener(this);
	    findedit = findViewById(R.id.findedit);
	    homepage = findViewById(R.id.homepage);
	    findedit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    findedit.setOnEditorActionListener(new TextView.OnEditorActionListener()
	    {
	    
	    	@Override
	    	/*Po stlačení tlačidla enter*/
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	        {
	        // Only the search action loads; the listener returns false in every case, so the
	        // editor's default handling still runs.
	        if (actionId == EditorInfo.IME_ACTION_SEARCH)
	        {
	        	urls=findedit.getText().toString();
				webView.loadUrl(adresa(urls));  //hladaj url
				zrusfocable();
				InputMethodManager  imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(findedit.getWindowToken(), 0);
	        }
	        return false;
	        }
	     });	
	    
	   
	    
	    
	    
	    webView =findViewById(R.id.web);  
	    // The settings below apply to this single WebView; webSettings later holds the same
	    // settings object, so the text-size spinner changes this view.
	    webView.getSettings().setJavaScriptEnabled(true);
	    
	    webView.getSettings().setAllowFileAccess(true);
	    webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        // On API 11 and above the WebView is drawn in a software layer instead of hardware.
	        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	    
	   
	    

	    webView.setWebViewClient(new WebViewClient()   //pri začati loadu
	    {
	    	 @Override
	    	 public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    	 {
	    	    super.onPageStarted(view, url, favicon);
	    	   
	    	    // The callbacks use progressBar, which is assigned further down; they run only
	    	    // after a load starts, once onCreate has finished.
	    	    progressBar.setVisibility(View.VISIBLE);
	    	    findedit.setText(url);
	    	    akastranka=url;
	    	  
	     }
	     @Override
	     public void onPageFinished(WebView view, String url) {
	      super.onPageFinished(view, url);
	      progressBar.setVisibility(View.INVISIBLE);
	     }
	    });
	 webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not saved here: the URL is handed to whatever app answers an
				// ACTION_VIEW intent for it.
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        startActivity(i);
				
			}
		});
	  
	    
	    // Filling every slot before nacitaj makes "Empty" the fallback for bookmark keys missing
	    // from preferences, since nacitaj uses the current values as defaults.
	    for (int i=0; i<MAXZAL; i++)books[i]="Empty";
	    
	    // Preferences are read before the first load, so a saved home page replaces the built-in
	    // one.
	    nacitaj();
	    webView.loadUrl(adresa(domov));
	    progressBar=findViewById(R.id.progressBar1);
	    progressBar.setVisibility(View.INVISIBLE);
	    settings=findViewById(R.id.setting);
	    book=findViewById(R.id.bookmarklinear);
	    webSettings=webView.getSettings();
	    linear=findViewById(R.id.LinearLayout);
	    sett=findViewById(R.id.settingslayout);
	    spinner=findViewById(R.id.spinner1);
	    spinner2=findViewById(R.id.spinner2);
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()   //text size
	    {

	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
	        {
	            String item =adapter.getItemAtPosition(position).toString() ; // this is your selected item    	
	            // Matching is on the exact uppercase text of the entry; any other text leaves the
	            // current size unchanged.
	            if (item.equals( "NORMAL"))
	            	{
	            		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	            		
	            	}
	            if (item.equals( "SMALLEST"))
	            	{
            			webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
            		
            		}
	            if (item.equals( "SMALLER"))
        		{
        			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        		
        		}
	            if (item.equals( "LARGER"))
        		{
        			webSettings.setTextSize(WebSettings.TextSize.LARGER);
        		
        		}
	            if (item.equals( "LARGEST"))
        		{
        			webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        		
        		}
        	
	            
	            }
	        
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent)
	        {
	        	webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	        
	        } 
	    });
	    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() //vybrat z bookmarkov stránku
	    {

	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
	        {
	            vyberz=adapter.getItemAtPosition(position).toString() ; // get selected item 
	            
	            }
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent)
	        {
	        
	        } 
	    });
	    timer=new Timer(); 
	 	   
		timer.scheduleAtFixedRate(new TimerTask() {   //nastavujem menu
			
			@Override
			public void run() {
				
				
				// Runs on the Timer's own thread; the first tick comes after 2000 ms and then one
				// every 500 ms, so during the first two seconds menu stays 0 and the toggle always
				// shows the panel.
				if (settings.getVisibility()==View.VISIBLE) menu=1;
				else menu=0;
				
			}
		}, 2000, 500);    
		webView.setFocusable(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener()   //touch listener pre webView
		{
		    @Override

		    /*Call back when touch event occured*/
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        // Taking focus on press and release lets the page's input fields receive keyboard
		        // input; returning false still lets the WebView scroll and follow links.
		        switch (event.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		            if (!v.hasFocus())
		            {
		                v.requestFocus();
		            }   
		            break;
		        }
		        return false;
		    }   
		}); 
		
		 
		 // The adapter shows the books array itself; bookadd builds a new adapter after changing a
		 // slot so the spinner shows the change.
		 adapter = new ArrayAdapter<>(this,
	                android.R.layout.simple_spinner_item, books);
		 spinner2.setAdapter(adapter);
	
		 AppnextTrack.track(MainActivity.this);			
	  }
	  
	  
	  @Override
	  protected void onDestroy() {
	   // Stops the 500 ms task, which otherwise keeps running after the activity is gone.
	   timer.cancel();
	   super.onDestroy();
	  }

	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);

	   // Saves the WebView's back/forward list into the bundle; onRestoreInstanceState hands it
	   // back to the same view.
	   webView.saveState(outState);
	  }

	  @Override
	  protected void onRestoreInstanceState(Bundle savedInstanceState){
	   super.onRestoreInstanceState(savedInstanceState);

	   webView.restoreState(savedInstanceState);
	  }

	  

	@Override
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onClick(View view) {  //presny navod cinnosti pri stlaceni buttonov
		if (view.getId()==R.id.find)
		{
			
			urls=findedit.getText().toString();
			webView.loadUrl(adresa(urls));
			// CUPCAKE is API 3, so on any device that runs this code the keyboard is hidden after
			// loading.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
			{
				InputMethodManager  imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(findedit.getWindowToken(), 0);
			}
			
		
		}
		else if (view.getId()==R.id.remove)
		{
			findedit.setText("");
		}
		else if (view.getId()==R.id.back)
		{
			settings.setVisibility(View.INVISIBLE);
			
		}
		else if (view.getId()==R.id.home)
		{
			settings.setVisibility(View.INVISIBLE);
			webView.loadUrl(adresa(domov));
		}
		else if (view.getId()==R.id.close)
		{
			// Stores the home page and bookmarks before closing, so nothing since the last save is
			// lost.
			uloz();
			this.finish();
			
		}
		else if (view.getId()==R.id.settings)
		{
			settings.setVisibility(View.INVISIBLE);
			sett.setVisibility(View.VISIBLE);
			homepage.setText(domov);
			
			
		}
		else if (view.getId()==R.id.backsett)
		{
			domov=homepage.getText().toString();
			sett.setVisibility(View.INVISIBLE);
			uloz();
			
		}
		else if (view.getId()==R.id.settingbuttonx)
		{
			// Both checks read menu, which was set by the Timer; visible at the last tick hides
			// the panel, otherwise it is shown.
			if (menu==0)settings.setVisibility(View.VISIBLE);
			if (menu==1)settings.setVisibility(View.INVISIBLE);
			book.setVisibility(View.INVISIBLE);
			sett.setVisibility(View.INVISIBLE);
		}
		else if (view.getId()==R.id.bookmarks)
		{
			settings.setVisibility(View.INVISIBLE);
			book.setVisibility(View.VISIBLE);
			// Reloads home page, count and slots from preferences, dropping unsaved changes to
			// them.
			nacitaj();		
		}
		else if (view.getId()==R.id.bookback)
		{
			book.setVisibility(View.INVISIBLE);
			uloz();
		}
		else if (view.getId()==R.id.bookgo)
		{	
			book.setVisibility(View.INVISIBLE);
			// The chosen text is loaded as it is, without adresa; stored entries come from
			// akastranka, which already carries a scheme.
			webView.loadUrl(vyberz);
			uloz();
		}
		else if (view.getId()==R.id.moreapps)
		{	
			appnext.showBubble();
		}
		else if (view.getId()==R.id.bookadd)
		{	
			// The count and the list are reloaded from preferences first. The added bookmark is
			// stored at once, because opening the bookmarks panel reloads them again.
			nacitaj();
			// With zalozka at 2, slot 2 gets the page and zalozka becomes 3; at 30 the panel stays
			// open and nothing is added or shown.
			if (zalozka<MAXZAL)
			{
				zalozka++;
				books[zalozka-1]=akastranka;
				adapter = new ArrayAdapter<>(this,
		                android.R.layout.simple_spinner_item, books);
				 spinner2.setAdapter(adapter);
				uloz();
				
				Toast.makeText(getApplicationContext(), "bookmark added", Toast.LENGTH_SHORT).show();
			book.setVisibility(View.INVISIBLE);
			}
			
		}
		else if (view.getId()==R.id.forward)
		{
			webView.goForward();
		}
		else if (view.getId()==R.id.hisback)
		{
			webView.goBack();
		}
		else if (view.getId()==R.id.cookies)
		{
			CookieManager cookieManager = CookieManager.getInstance();
	        
	        // Clears every cookie in the app's shared CookieManager, not only those of the current
	        // page.
	        cookieManager.removeAllCookie();
	        Toast.makeText(getApplicationContext(), "Cookies removed", Toast.LENGTH_SHORT).show();
		}
		else if (view.getId()==R.id.history)
		{
			 // clearHistory empties the back/forward list and clearCache(true) also deletes the
			 // cached files on disk.
			 webView.clearHistory();
			 webView.clearCache(true);
			 Toast.makeText(getApplicationContext(), "History removed", Toast.LENGTH_SHORT).show();
		}
		else if (view.getId()==R.id.noimage)
		{
			if (blokovane==0) 
				{
								webView.getSettings().setBlockNetworkImage(true);
				Toast.makeText(getApplicationContext(), "Images blocked", Toast.LENGTH_SHORT).show();
				blokovane=1;
				}
		
			else 
			{
				webView.getSettings().setBlockNetworkImage(false);
				Toast.makeText(getApplicationContext(), "Images unblocked", Toast.LENGTH_SHORT).show();
				blokovane=0;
			}

			
		}

		else if (view.getId()==R.id.refresh)
		{
			// Loads the last started URL again instead of calling reload(); the field's text is
			// ignored.
			webView.loadUrl(akastranka);
			
		}
		
		
	}
	/*Metóda pre tlačidlo menu*/
	 @Override
	    public boolean onKeyDown(int keycode, KeyEvent e) {
	        boolean back=true;
	        switch (keycode) {
	            // The menu key toggles the settings panel like the settingbuttonx button and
	            // returns true; every other key keeps the default handling and its result.
	            case KeyEvent.KEYCODE_MENU:
	            	if (menu==0)settings.setVisibility(View.VISIBLE);
					if (menu==1)settings.setVisibility(View.INVISIBLE);
					book.setVisibility(View.INVISIBLE);
					sett.setVisibility(View.INVISIBLE);
	                break;
	            default:
	                back=super.onKeyDown(keycode, e);
	                break;
	        }
	        return back;
	    }
	 
	
	 void zrusfocable()  /*Metóda ktorá z EditTextu dá focable preč*/
	 {
		 findedit.clearFocus();
	   
	}
	 
	String adresa(String url)  /*An address without a scheme gets http:// in front*/
	{
		return url.contains("://")?url:"http://"+url;
	}

	void uloz()  /*Metóda ktorá ukladá bookmarky*/
	{
		// The file holds "home", "pocet" and keys bookmark0 to bookmark29,
		// so MAXZAL must match between saving and loading.
		SharedPreferences shfObject=getSharedPreferences("penguin",MODE_PRIVATE);
		SharedPreferences.Editor shfEditorObject= shfObject.edit();
		shfEditorObject.putString("home", domov);
		shfEditorObject.putInt("pocet", zalozka);
		for (int i=0; i<MAXZAL; i++)
		{
			shfEditorObject.putString("bookmark"+i, books[i]);
		}
		// commit writes synchronously, so the values are stored before close finishes the
		// activity.
		shfEditorObject.commit();
	}
	
		void nacitaj()  /*Metóda ktorá načíta bookmarky*/
		{
			SharedPreferences shfObject=getSharedPreferences("penguin",MODE_PRIVATE);
			// Each read falls back to the field's current value, so a missing key changes nothing;
			// zalozka starts at 0 on a first run.
			domov=shfObject.getString("home", domov);
			zalozka=shfObject.getInt("pocet", zalozka);
			for (int i=0; i<MAXZAL; i++)
			{
				books[i]=shfObject.getString("bookmark"+i, books[i]);
			}
			
		}
	
}
