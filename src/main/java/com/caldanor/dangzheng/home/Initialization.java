/*
 * Fetches the menu items and their columns from the server, but only when none are stored locally.
 * On success it replaces the stored items and columns and then calls back. The home columns read
 * at construction decide whether the stored home columns are overwritten. On failure it shows a
 * toast and finishes the context, which must therefore be an Activity.
 */
package com.caldanor.dangzheng.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.List;

import org.caldanor.android.client.Client;
import org.caldanor.android.util.LogUtil;

/**
 * @description 第一次进入服务器获取主界面数据
 */
public class Initialization {
	private Context context;
	private Callback callback;

	private Client.Callback clientResult = new Client.Callback() {
		@Override
		public void onSuccess(Object data) {
			List<MenuItem> menuItems = (List<MenuItem>) data;
			// The stored menu items and columns are wiped before the new list is inserted, so the
			// store holds only this response.
			manager.deleteAllMenuItems();
			manager.deleteAllColumn();
			manager.insertMenuItems(menuItems);
			for (MenuItem menuItem : menuItems) {
				if ("homepage".equals(menuItem.getId())) {
					if (columns.isEmpty()) {
						LogUtil.d("Initialization", "empty");
						manager.deleteHomeColumn();
						manager.insertHomeColumns(menuItem.getColumns());
					} else {
						// When home columns already exist, they are replaced only if the
						// Homemenuflag preference is 0 or absent; any other value keeps them.
						if (0 == preferences.getInt("Homemenuflag", 0)) {
							LogUtil.d("Initialization", "empty");
							manager.deleteHomeColumn();
							manager.insertHomeColumns(menuItem.getColumns());
						}
					}
				}
				manager.insertColumns(menuItem.getColumns());
			}

			if (callback != null) {
				callback.onFinish();
			}
		}

		@Override
		public void onFailure(String error) {
			Toast.makeText(Initialization.this.context, "初始化失败！，请检查是否联网", Toast.LENGTH_SHORT).show();
			((Activity) Initialization.this.context).finish();
		}
	};

	private MenuManager manager;
	private List<Column> columns;
	private SharedPreferences preferences;

	public Initialization() {
		manager = new MenuManager();
		// This snapshot is taken at construction time, and onSuccess checks it rather than reading
		// the store again.
		columns = manager.getHomeColumns();
	}

	public void initialize(Context context, Callback callback) {
		this.callback = callback;
		this.context = context;
		preferences = context
				.getSharedPreferences("app_config", Activity.MODE_PRIVATE);
		if (manager.getMenuItems().isEmpty()) {
			Client client = Client.getInstance();
			client.loadRemoteServerData("phoneClient/gj_findLmListV2.do",
					clientResult);
		} else {
			// With menu items already stored, no request is made and the callback fires at once.
			if (callback != null) {
				callback.onFinish();
			}
		}

	}

	public interface Callback {
		void onFinish();
	}
}
