/*
 * Base for the reader's slide-up panels: it inflates a shared frame holding a drag area and a
 * content area, then fills each one from the layout id a subclass supplies. Subclasses find their
 * own views through getRootView once super returns.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvilix.reader.R;

//所有的panel都继承于此，负责显示拖拽区和内容区
public abstract class ActionPanel {

    protected Context context;
    private LinearLayout rootView;
    private FrameLayout dragContainer;
    private FrameLayout contentContainer;

    public ActionPanel(Context context){
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.layout_action_panel, null);
        dragContainer = (FrameLayout) rootView.findViewById(R.id.action_panel_drag_container);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.action_panel_content_container);
        // These abstract calls run inside the base constructor, before a subclass's field
        // initializers and constructor body, so implementations must return constants and not read
        // subclass fields; -1 skips that area.
        int resId = getLayoutId();
        if (resId != -1) {
            inflater.inflate(resId, dragContainer, true);
        }
        resId = getContentLayoutId();
        if (resId != -1) {
            inflater.inflate(resId, contentContainer, true);
        }
    }

    //根布局view
    public final View getRootView(){
        return rootView;
    }
    //可拖动的view
    public final View getDragContainer(){
        return dragContainer;
    }

    //拖拽区和内容区的布局，-1表示不加载
    protected abstract int getLayoutId();
    protected abstract int getContentLayoutId();

}
