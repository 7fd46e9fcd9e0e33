/*
 * Supplies the bindings behind AppComponent, most of them built from the Application passed to the
 * constructor. The main-thread Handler is shared by the UI executor and by AppBus, so work and
 * events posted from other threads land on the main thread. Three qualified Executors split work
 * three ways: one ordered init thread, a five-thread background pool, and UI dispatch. Most
 * providers are @Singleton and run once per component. The unannotated ones run on every
 * injection, including the one that reads the current account from the Application.
 */
package com.evsavia.appointment.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.UtilGlideImageLoader;
import com.evsavia.appointment.util.UtilString;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.otto.Bus;
import com.squareup.otto.GeneratedHandlerFinder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvoro.framework.util.UtilAnimation;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class AppModule
{
    public static final String CURRENT_ACCOUNT = "current_account";
    public static final String DIR_FILES = "dir-files";
    public static final String SHARED_PREFERENCES = "share-preference";
    public static final String THREAD_BACKGROUND = "thread-background";
    public static final String THREAD_INIT = "thread-init";
    public static final String THREAD_UI = "thread-ui";


    /**
     * The single Application given at construction; nearly every provider reads context, assets or
     * services from it.
     */
    private final Application application;

    public AppModule(Application application)
    {
        this.application = application;
    }


    @Provides
    @Singleton
    Handler provideHandler()
    {
        // Bound to the main looper, so anything posted through it runs on the UI thread, whichever
        // thread posts it.
        return new Handler(Looper.getMainLooper());
    }

    @Provides
    @Singleton
    Application provideApplication()
    {
        return application;
    }

    @Provides
    @Singleton
    Bus provideBus(Handler handler)
    {
        // Built on the same singleton Handler, so the bus's cross-thread deliveries share the UI
        // executor's queue.
        return new AppBus(handler);
    }

    @Provides
    @Named("dir-files")
    @Singleton
    File provideFilesDir(final @Named("thread-init") Executor initThread)
    {
        // getFilesDir() can return null; the fallback only builds the path dataDir/files and does
        // not touch the disk.
        File file = application.getFilesDir();
        if (file == null)
        {
            file = new File(application.getApplicationInfo().dataDir, "files");
        }
        else
        {
            // Try to create the files folder if it doesn't exist
            final File finalFile = file;
            // The directory is created on the init thread and the method returns without waiting.
            // Code that writes here straight after injection may run before mkdirs has finished.
            initThread.execute(new Runnable(){
                @Override
                public void run() {
                    if (finalFile.exists() || finalFile.mkdirs())
                    {
                    }
                }
            });
        }
        return file;
    }

    @Provides
    @Named("thread-init")
    @Singleton
    Executor provideInitThread()
    {
        // A single thread named "Init" runs tasks one at a time in submission order.
        return Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                return new Thread(r, "Init");
            }
        });
    }

    @Provides
    @Named("thread-background")
    @Singleton
    Executor provideBackgroundThread()
    {
        // Five threads at most; a sixth task waits in the queue until one is free. The shared
        // counter names threads "Background #0" to "#4", and a thread the pool replaces after it
        // dies continues the numbering.
        return Executors.newFixedThreadPool(5, new ThreadFactory()
        {
            @NonNull
            private final AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r)
            {
                return new Thread(r, "Background #" + counter.getAndIncrement());
            }
        });
    }

    @Provides
    @Named("thread-ui")
    @Singleton
    Executor provideUiThread(final @NonNull Handler handler)
    {
        return new Executor()
        {
            @Override
            public void execute(@NonNull Runnable command)
            {
                // On the UI thread the command runs synchronously before execute returns; from any
                // other thread it is queued and runs later.
                if (Constants.isUiThread())
                {
                    command.run();
                }
                else
                {
                    handler.post(command);
                }
            }
        };
    }

    @Provides
    @Singleton
    Typeface provideTypeface()
    {
        // Loaded once per component, so every injected Typeface is the same object.
        return Typeface.createFromAsset(application.getAssets(), "appointment_font.otf");
    }

    @Provides
    @Named("share-preference")
    @Singleton
    SharedPreferences providePreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    UtilEnvironment provideUtilEnvironment()
    {
        return new UtilEnvironment(application);
    }

    @Provides
    @Singleton
    Account provideLoginAccount()
    {
        // This unqualified Account is a separate binding from the @Named("current_account") one
        // below; the two never share an instance.
        return new Account();
    }

    @Provides
    @Singleton
    UtilImage provideUtilImage()
    {
        return new UtilImage();
    }

    @Provides
    @Singleton
    UtilString provideUtilString()
    {
        return new UtilString(application);
    }

    @Provides
    @Singleton
    DisplayMetrics provideDisplayMetrics()
    {
        return application.getResources().getDisplayMetrics();
    }

    @Provides
    @Singleton
    UtilPatternMatcher provideUtilPatternMatcher()
    {
        return new UtilPatternMatcher();
    }

    @Provides
    @Singleton
    UtilAnimation provideUtilAnimation()
    {
        return new UtilAnimation();
    }

    @Provides
    @Singleton
    IWXAPI provideIWXAPI()
    {
        return WXAPIFactory.createWXAPI(application, "WECHAT_APP_ID", false);
    }

    @Provides
    @Singleton
    DisplayImageOptions provideDisplayImageOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageOnLoading(android.R.color.transparent);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // This replaces the transparent placeholder set above, since the builder keeps the last
        // value given.
        builder.showImageOnLoading(R.drawable.bg_image_loading);
        builder.showImageOnFail(R.drawable.bg_image_loading);
        builder.showImageForEmptyUri(R.drawable.bg_image_loading);
        // RGB_565 uses 2 bytes per pixel with no alpha channel, against 4 for ARGB_8888. A 100×100
        // image takes 20,000 bytes instead of 40,000.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        return builder.build();
    }

    @Provides
    @Singleton
    UtilUniversalImageLoader provideUtilUniversalImageLoader()
    {
        return new UtilUniversalImageLoader();
    }

    @Provides
    @Singleton
    UtilTextSpan provideUtilTextSpan()
    {
        return new UtilTextSpan(application);
    }

    
    @Provides
    @Singleton
    ClipboardManager provideClipboardManager()
    {
        return (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Provides
    @Singleton
    InputMethodManager provideInputMethodManager()
    {
        return (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Provides
    @Singleton
    UtilDateTime provideUtilDateTime()
    {
        return new UtilDateTime();
    }

    @Provides
    @Singleton
    UtilEditText provideUtilEditText()
    {
        return new UtilEditText();
    }
    
    @Provides
    @Singleton
    UtilFile provideUtilFile()
    {
        return new UtilFile();
    }
    
    /**
     * Unscoped, like the providers below it: each injection calls the provider again.
     * ImageLoader.getInstance() still returns the library's own shared instance.
     */
    @Provides
    ImageLoader provideImageLoader()
    {
        return ImageLoader.getInstance();
    }
    
    @Provides
    SQLPersister provideSQLPersister()
    {
        return new SQLPersister(application);
    }
    
    @Provides
    JSONSerializer provideJSONSerializer()
    {
        return new JSONSerializer();
    }

    @Provides
    UtilGlideImageLoader provideUtilGlideImageLoader()
    {
        return new UtilGlideImageLoader(application);
    }

    /**
     * Depends on the singleton dir-files File, so it shares the directory whose creation was
     * queued on the init thread.
     */
    @Provides
    UtilVolleyImageLoader provideUtilVolleyImageLoader(@Named("dir-files") File fileCache,
            MyUtilExternalStore utilExternalStore)
    {
        return new UtilVolleyImageLoader(application, fileCache, utilExternalStore);
    }
    
    /**
     * Unscoped, so application.getAccount() is asked again at every injection rather than cached.
     */
    @Provides
    @Named("current_account")
    Account provideCurrentAccount()
    {
        Account account = null;
        try
        {
            account = application.getAccount();
        }
        catch (ExceptionAccount e)
        {

        }
        return account;
    }


    /**
     * An event bus that always delivers on the main thread, using the shared main-looper Handler.
     */
    private static class AppBus extends Bus
    {
        @NonNull

        private final Handler handler;

        public AppBus(Handler handler)
        {
            super(new GeneratedHandlerFinder());

            this.handler = handler;
        }

        @Override
        public void post(final Object event)
        {
            // On the main thread, subscribers run before post returns. From any other thread the
            // event is queued, and post returns at once.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                super.post(event);
            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The qualified super call reaches Bus.post directly. A plain super inside
                        // the anonymous Runnable would refer to Object, which has no post method.
                        AppBus.super.post(event);
                    }
                });
            }
        }
    }
}
