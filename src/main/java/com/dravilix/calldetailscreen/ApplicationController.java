package com.dravilix.calldetailscreen;

import android.app.Application;

import com.b.a.a.a.a.a;
import com.b.a.a.a.b.b;
import com.b.a.b.e_2;
import com.b.a.c.d;

import java.io.File;

public class ApplicationController extends Application{
	public static final String logTag = ApplicationController.class.getSimpleName();

    /**
     * Assigned in onCreate, so it stays null until the Application has been created.
     */
    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
    	super.onCreate();
		instance = this;


        File cacheDir = d.a(getApplicationContext(), "UniversalImageLoader/Cache");
        // Create global configuration and initialize ImageLoader with this configuration

		com.b.a.b.c_2 defaultOptions = new com.b.a.b.c_2.a()
                .a(R.drawable.ic_contact)
                .a()
                .b()
                .a(com.b.a.b.a.d.EXACTLY)
                .c();
        // The 1024*1024*10 argument below evaluates to 10,485,760 (10 MB).
        e_2 config = new e_2.a(getApplicationContext())
                .a(5)
                .b(4)
                .a()
                .a(new com.b.a.a.b.a.d())
                .a(new com.b.a.a.b.a.b(1024*1024*10))
                .a(new a(cacheDir, 20))
                .a(new b())                
                .a(defaultOptions)
                .b();
        // Configuration is applied once per process here, because Application.onCreate runs before
        // any activity is created.
        com.b.a.b.d_2.a().a(config);
	    
    }
}
