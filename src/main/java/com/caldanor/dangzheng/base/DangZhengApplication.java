/*
 * Application base that wires app-wide services at start-up and reports crashes to the server.
 * onCreate installs itself as the default uncaught-exception handler and initializes the Resource
 * and ColumnFragmentFactory singletons from class names subclasses supply. It then sets up the
 * user manager, Baidu map engine, image loader cache, push service and Vitamio player, in that
 * order. On a crash, uncaughtException fills fields that getExceptionXml serializes, posts the XML
 * and forwards to the previous handler. It also names the server address, database helper and
 * validator implementations the base application uses.
 */
package com.caldanor.dangzheng.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.ColumnFragmentFactory;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.tuisong.client.ServiceManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.caldanor.android.base.BaseApplication;
import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.client.DataValidator;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;
import org.xmlpull.v1.XmlSerializer;

public abstract class DangZhengApplication extends BaseApplication implements Thread.UncaughtExceptionHandler {
	/**
	 * The handler installed before this one; the crash path only reports and forwards when this is
	 * non-null.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Created lazily by initEngineManager. It is package-private, so classes in this package can
	 * read it directly, bypassing getBMapManager.
	 */
	BMapManager mBMapManager = null;
	private MyGeneralListener myGeneralListener;

	@Override
	public void onCreate() {
		super.onCreate();

		// Captured before installing this object; afterwards getDefaultUncaughtExceptionHandler
		// would return this, and forwarding to it would recurse.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Resource must be initialized first, because setUserAreaCode below and initEngineManager
		// both read Resource.getInstance().
		Resource.init(this.getResourceImplClassName());
		ColumnFragmentFactory.init(this.getColumnFragmentFactoryImplClassName());
		UserManager userManager = UserManager.getInstance();
		userManager.setContext(this.getApplicationContext());
		userManager.setUserAreaCode(Resource.getInstance().getUserAreaCode());

		initEngineManager(this);

		// Skips configuration if the shared ImageLoader was already initialized. The disc cache
		// directory is the data folder name followed by cache; for example, a data folder of app/
		// gives app/cache.
		if (!ImageLoader.getInstance().isInited()) {
			File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), DeviceParamters.getInstance().getDataFolder() + "cache");
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).discCache(new UnlimitedDiscCache(cacheDir)).build();// 自定义缓存路径
			ImageLoader.getInstance().init(config);
		}

		// 启动消息推送内部服务
		startService();
		initVideoPlayer();

	}

	/**
	 * Defers Vitamio initialization through a Handler on the calling thread's looper, so it runs
	 * after onCreate returns instead of inside it. The native library is found by the raw resource
	 * name libarm; getIdentifier yields 0 if no such resource exists.
	 */
	private void initVideoPlayer() {
		if (!Vitamio.isInitialized(this.getApplicationContext())) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Vitamio.initialize(DangZhengApplication.this.getApplicationContext(), DangZhengApplication.this.getResources().getIdentifier("libarm", "raw", DangZhengApplication.this.getPackageName()));
				}
			});
		}
	}

	/**
	 * Builds the manager on first use; once it exists, later calls return the same instance
	 * without running init again.
	 */
	public BMapManager getBMapManager(){
		if (mBMapManager == null) {
			initEngineManager(this);
		}
		return mBMapManager;
	}
	/**
	 * 启动消息推送服务
	 */
	private void startService() {
		ServiceManager serviceManager = new ServiceManager(this.getApplicationContext());
		serviceManager.setNotificationIcon(R.drawable.ic_launcher);
		serviceManager.startService();
	}

	private String TAG = "DangZhengApplication";
	/**
	 * The null check keeps a single BMapManager, but init runs again with a fresh listener on
	 * every call. keyRight therefore reads true until that listener's permission callback arrives.
	 * A false return from init is only logged.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		LogUtil.d(TAG,"-----baidu map ak:" + Resource.getInstance().getBaiduMapAk());
		myGeneralListener = new MyGeneralListener(this.getApplicationContext());
		if (!mBMapManager.init(Resource.getInstance().getBaiduMapAk(),myGeneralListener)) {
			Log.d(TAG, "BMapManager  初始化错误!");
		}
	}
	/**
	 * 子类实现
	 */
	abstract protected String getResourceImplClassName();

	@Override
	protected String getServerAddressImplClassName() {
		return BaseServerAddress.class.getName();
	}

	@Override
	protected String getDataBaseHelperImplClassName() {

		return BaseDatabaseHelper.class.getName();
	}

	@Override
	protected DataValidator getDataValidator() {
		// A new validator is created per call; its result code is state held by that instance.
		return new DangZhengDataValidator();
	}

	/**
	 * 子类可以重写返回自己的实现类名称
	 */
	protected String getColumnFragmentFactoryImplClassName() {
		return ColumnFragmentFactory.class.getName();
	}

	/**
	 * uncaughtException fills these and getExceptionXml reads them, so the XML must be built only
	 * after they are set. hardwareInfor is only appended to, never reset.
	 */
	private String exceptionMsg;
	private String clientVersion = "";
	private String hardwareInfor = "";

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// getLocalizedMessage can be null, which yields the text null and a newline; each stack
		// frame then adds one line.
		exceptionMsg = ex.getLocalizedMessage() + "\n";

		try {
			StackTraceElement[] stackTrace = ex.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				exceptionMsg += stackTrace[i].toString() + "\n";
			}
		} catch (Exception e) {
		}

		// With no previous handler, no report is built or sent and the crash is not forwarded
		// anywhere.
		if (defaultHandler != null) {
			PackageManager pm = this.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					clientVersion = pi.versionCode + "";
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Reads each declared field of Build with get(null). A field whose value is null or
			// can't be read throws inside the try and is silently skipped, so the listing holds
			// only fields that produced a string.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					hardwareInfor += field.getName() + ":" + field.get(null).toString() + "\n";
				} catch (Exception e) {
				}
			}

			// Sends the report to the bound SAVE_EXCEPTION_URL with no callback, then waits one
			// second before forwarding, so a request still in progress has a moment before the
			// previous handler runs.
			HttpClient httpClient = new HttpClient();
			String data = this.getExceptionXml();
			String url = ServerAddress.getInstance().bind(Constants.HttpUrl.SAVE_EXCEPTION_URL);
			LogUtil.d(getClass().getSimpleName(), "保存异常url:" + url);
			httpClient.sendRequest(url, data, null);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 生成客户端异常日志记录的xml
	 */
	private String getExceptionXml() {
		// Builds one request element: a user element with the account, an empty password attribute
		// and the area code as appid, then client_type, client_version, os_version, hardware_infor
		// and exception_infor. Serializer exceptions are only printed and whatever was written is
		// returned, so the result can be partial XML or empty.
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			// 文档开始
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			// 用户名（密码不随异常报告发送）
			serializer.startTag(null, "user");
			serializer.attribute(null, "userlogin", UserManager.getInstance().getUser().getAccount());
			serializer.attribute(null, "password", "");
			serializer.attribute(null, "appid", Resource.getInstance().getUserAreaCode());
			serializer.endTag(null, "user");
			// 客户端类型
			serializer.startTag(null, "client_type");
			serializer.text("android");// 客户端类型
			serializer.endTag(null, "client_type");

			// 客户端版本号
			serializer.startTag(null, "client_version");
			serializer.text(clientVersion);// 客户端版本号
			serializer.endTag(null, "client_version");

			// 操作系统版本号
			serializer.startTag(null, "os_version");
			serializer.text(android.os.Build.VERSION.RELEASE);
			serializer.endTag(null, "os_version");

			// 硬件信息
			serializer.startTag(null, "hardware_infor");
			serializer.text(hardwareInfor);
			serializer.endTag(null, "hardware_infor");

			// 异常信息
			serializer.startTag(null, "exception_infor");
			serializer.text(exceptionMsg);
			serializer.endTag(null, "exception_infor");

			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {
		/**
		 * onCreate passes the application context, and the class is static, so the listener holds
		 * no reference to an activity or to the application instance.
		 */
		public Context context;

		public MyGeneralListener(Context context) {
			this.context = context;
		}

		/**
		 * Only codes 2 and 3 are handled: 2 shows a long toast and 3 is only logged; every other
		 * code is ignored.
		 */
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误，3: 网络数据错误
			if (iError == 2) {
				Toast.makeText(context, "网络连接错误，请检查网络连接情况！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Log.d("DangZhengApplication","输入正确的检索条件！");
			}
		}

        @Override
        public void onGetPermissionState(int iError) {
            // Any nonzero code marks the key as rejected and zero marks it accepted, so keyRight
            // reflects the latest callback.
            if (iError != 0) {
                Toast.makeText(context, "检查您的网络连接是否正常！error: " + iError, Toast.LENGTH_LONG).show();
                Log.d("DangZhengApplication","请输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError);
                keyRight = false;
            }else{
                keyRight=true;
                Log.d("DangZhengApplication","key认证成功");
            }

        }

        /**
         * Starts true, so the key reads as valid until the first permission callback says
         * otherwise.
         */
        public boolean keyRight = true;
    }
}
