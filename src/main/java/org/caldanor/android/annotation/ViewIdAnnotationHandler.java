package org.caldanor.android.annotation;

import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ViewIdAnnotationHandler {
	
	/**
	 * Only fields declared on the listener's own class are scanned; inherited fields are skipped.
	 * A null listener does nothing.
	 */
	public void attachViewAndEvent(OnViewOperationListener listener){
		
		if(listener != null){
			Field[] fields = listener.getClass().getDeclaredFields();
			for(Field f : fields){
				//该字段是否含有@ViewId注解
				
				if(f.isAnnotationPresent(ViewId.class)){
					//设置反射可见性
					f.setAccessible(true);
					//得到ViewId注解中的id
					int viewId = f.getAnnotation(ViewId.class).value();
					try {
						//为该字段设置值
						f.set(listener, listener.searchViewById(viewId));
						Object obj = f.get(listener);
						// Order matters: EditText and ExpandableListView are subclasses of
						// TextView and AbsListView, so they must be tested first.
						if(obj instanceof EditText)
						{
							((EditText) obj).addTextChangedListener(listener);
							((EditText) obj).setOnClickListener(listener); 
						}else if(obj instanceof ExpandableListView){
							((ExpandableListView) obj).setOnChildClickListener(listener);
							((ExpandableListView) obj).setOnGroupClickListener(listener);
							((ExpandableListView) obj).setOnItemClickListener(listener);
							((ExpandableListView) obj).setOnItemLongClickListener(listener);
						}else if(obj instanceof AbsListView)//ListView
						{
						 
							((AbsListView) obj).setOnItemClickListener(listener);
							((AbsListView) obj).setOnItemLongClickListener(listener);
						}else if(obj instanceof TextView)
						{
							((TextView) obj).setOnClickListener(listener); 
						}else if(obj instanceof AbsSpinner && !(obj instanceof Spinner)){
							// A Spinner throws on an item click listener; a Gallery takes one.
							((AbsSpinner) obj).setOnItemClickListener(listener);
						}else if(obj instanceof ImageView){
							((ImageView) obj).setOnClickListener(listener); 
						}
					} catch (IllegalArgumentException e) {
						// A failure on one field is only printed; the remaining fields are still
						// processed.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}	
				} 
			}
		
		}
	}

}
