package org.caldanor.android.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.caldanor.android.client.Client;
import org.caldanor.android.client.DataValidator;

public abstract class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Each helper is created only when a subclass returns a class name; otherwise its
		// getInstance stays null.
		if (getServerAddressImplClassName() != null)
			ServerAddress.init(getApplicationContext(),
					getServerAddressImplClassName());
		if (getDataBaseHelperImplClassName() != null)
			DatabaseHelper.init(getApplicationContext(),
					getDataBaseHelperImplClassName());
		// DeviceParamters is always initialised, before Client, so Client may use it during init.
		DeviceParamters.init(getApplicationContext());
		long startTime = System.currentTimeMillis();
		try {
			// Client.init is not public, so it is called through reflection
			Class<?> clientClass = Class.forName(Client.class.getName());
			Method initMethod = clientClass.getDeclaredMethod("init", Context.class);
			if (initMethod != null) {
				initMethod.setAccessible(true);
				// Invoked as a static method with the application context; a failure of the
				// constructor itself, such as a missing ServerAddress, ends startup with its cause.
				initMethod.invoke(null, getApplicationContext());
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		long lastTime = System.currentTimeMillis();
		Log.d("BaseApplication", lastTime + "-" + startTime + " "
				+ (lastTime - startTime));
		// Relies on Client.getInstance being non-null.
		Client.getInstance().setDataValidator(getDataValidator());
	}

	/**
	 * Subclasses may override to supply their own validator.
	 */
	protected DataValidator getDataValidator() {
		return new DataValidator();
	}

	protected abstract String getServerAddressImplClassName();

	protected abstract String getDataBaseHelperImplClassName();

}
