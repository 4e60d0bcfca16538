/*
 * Fills each @ViewId field of a listener with the view that its searchViewById returns for that
 * ID. It then registers the same listener for the events that kind of view supports, so one object
 * both holds the fields and receives every callback.
 */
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
	
	public void attachViewAndEvent(OnViewOperationListener listener){
		
		if(listener != null){
			// getDeclaredFields covers only fields declared on the listener's own runtime class,
			// so annotated fields inherited from a superclass are not filled.
			Field[] fields = listener.getClass().getDeclaredFields();
			for(Field field : fields){
				//该字段是否含有@ViewId注解
				
				if(field.isAnnotationPresent(ViewId.class)){
					//设置反射可见性
					field.setAccessible(true);
					//得到ViewId注解中的id
					int viewId = field.getAnnotation(ViewId.class).value();
					try {
						//为该字段设置值
						field.set(listener, listener.searchViewById(viewId));
						Object view = field.get(listener);
						// Subclasses are tested before their parents, EditText before TextView and
						// ExpandableListView before AbsListView, so each view gets its most
						// specific wiring; a null lookup result matches no branch and gets no
						// listener.
						if(view instanceof EditText)
						{
							((EditText) view).addTextChangedListener(listener);
							((EditText) view).setOnClickListener(listener); 
						}else if(view instanceof ExpandableListView){
							((ExpandableListView) view).setOnChildClickListener(listener);
							((ExpandableListView) view).setOnGroupClickListener(listener);
							((ExpandableListView) view).setOnItemClickListener(listener);
							((ExpandableListView) view).setOnItemLongClickListener(listener);
						}else if(view instanceof AbsListView)//ListView
						{
						 
							((AbsListView) view).setOnItemClickListener(listener);
							((AbsListView) view).setOnItemLongClickListener(listener);
						}else if(view instanceof TextView)
						{
							((TextView) view).setOnClickListener(listener); 
						}else if(view instanceof AbsSpinner && !(view instanceof Spinner)){
							// A Spinner throws on an item click listener; a Gallery takes one.
							((AbsSpinner) view).setOnItemClickListener(listener);
						}else if(view instanceof ImageView){
							((ImageView) view).setOnClickListener(listener); 
						}
					} catch (IllegalArgumentException e) {
						// A lookup result that does not fit the field's type ends up here, and the
						// loop goes on to the next field.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}	
				} 
			}
		
		}
	}

}
