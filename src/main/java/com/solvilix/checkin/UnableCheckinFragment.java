/*
 * Shown when a check-in is not possible. It lists the task the user is on and, when the host's
 * tasks include ones marked in plan, a row for each of those with icons of recommended apps.
 * renderInternal splits the holder's task list in place: it first removes the current task,
 * matched by name, and then every in-plan task. With no in-plan tasks it shows only the current
 * task. Otherwise it loads recommended apps behind a progress dialog and builds the rows in the
 * success callback. Clicks on the learn button or on an app icon go back to the host through
 * FragmentHolder.
 */
package com.solvilix.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.loopj.android.image.SmartImageView;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.app.RecommendedAppHandler;
import com.solvilix.app.SBComm;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.HttpClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.model.App;
import com.solvilix.model.Checkin;
import com.solvilix.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class UnableCheckinFragment extends BaseFragment<APIClient> {

    public interface FragmentHolder {

        String getTaskName();

        ArrayList<Checkin.Task> getTasks();

        void learn();

        void startApp(App app);
    }

    private FragmentHolder mHolder;

    /**
     * Icon size and gap in pixels, converted from 32 and 16 dip in onAttach. They are static, so
     * all instances share them and each attach overwrites them.
     */
    private static int ICON_SIZE;
    private static int ICON_MARGIN;

    private LinearLayout mTasksView;

    @Override
    public void onAttach(Activity activity) {
        ICON_SIZE = UiUtil.dip(activity, 32f);
        ICON_MARGIN = UiUtil.dip(activity, 16f);
        super.onAttach(activity);
        try {
            mHolder = (FragmentHolder)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_fragment_unable_checkin, container, false);

        mTasksView = (LinearLayout)v.findViewById(R.id.tasks_view);

        render(v);

        return v;
    }

    @Override
    protected boolean isRenderable() {
        // Rendering is held back until there is a holder with a task list.
        return mHolder != null && mHolder.getTasks() != null;
    }

    @Override
    protected void renderInternal() {
        // The two pop methods remove entries from this very list.
        ArrayList<Checkin.Task> tasks = mHolder.getTasks();

        // This must run before popInPlanTasks. The current task is taken out first, so it never
        // appears among the in-plan rows even when it is in plan itself.
        final Checkin.Task currentTask = popCurrentTask(tasks);

        final ArrayList<Checkin.Task> inPlanTasks = popInPlanTasks(tasks);

        if (inPlanTasks.isEmpty()) {
            renderNoPlan(currentTask);
        }
        else {
            renderInPlan(currentTask, inPlanTasks);
        }
    }

    private void renderNoPlan(Checkin.Task currentTask) {
        d("renderNoPlan");

        // Removes the rows of any earlier render before adding the new one.
        mTasksView.removeAllViews();
        mTasksView.addView(buildCurrentTask(currentTask));
    }

    private void renderInPlan(
            final Checkin.Task currentTask, final ArrayList<Checkin.Task> inPlanTasks) {
        d("renderInPlan");

        // Dismissed when the recommended apps answer, or fail.
        showProgressDialog();

        RecommendedAppHandler<APIClient> mAppHandler =
                new RecommendedAppHandler<APIClient>((SolvilixActivity)this.getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, JsonElement contents) {
                        super.onSuccess(statusCode, contents);

                        dismissProgressDialog();

                        mTasksView.removeAllViews();

                        // The current task is no longer in inPlanTasks, so it gets its own row on
                        // top, but only when it is in plan itself.
                        if (currentTask.isInPlan == 1) {
                            mTasksView.addView(buildCurrentTask(currentTask));
                        }

                        for (Checkin.Task t : inPlanTasks) {
                            // The recommended apps are reloaded and filtered again for each task.
                            // Each row gets the apps that SBComm maps to that task's name.
                            List<App> apps = SBComm.solvilixApps(
                                    RecommendedAppHandler.loadRecommendedApps(getActivity()));
                            mTasksView.addView(buildInPlanTask(t, SBComm.taskNameToApps(t.name, apps).toArray(new App[0])));
                        }
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement response) {
                        // On failure no rows are cleared, so whatever was shown before stays.
                        dismissProgressDialog();
                    }
                };

        mAppHandler.load();
    }

    private View buildCurrentTask(final Checkin.Task currentTask) {
        LayoutInflater inflater = getLayoutInflater(null);
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
        View v = inflater.inflate(R.layout.common_unable_checkin_current_task, null);

        TextView msg = (TextView)v.findViewById(R.id.msg);
        msg.setText(currentTask.msg);

        // The learn button uses the shared mOnClickListener, which recognizes it by id.
        v.findViewById(R.id.learn).setOnClickListener(mOnClickListener);

        return v;
    }

    private View buildInPlanTask(final Checkin.Task task, App[] apps) {
        LayoutInflater inflater = getLayoutInflater(null);
        View v = inflater.inflate(R.layout.common_unable_checkin_task, null);

        TextView msg = (TextView)v.findViewById(R.id.msg);
        msg.setText(task.msg);

        LinearLayout iconsView = (LinearLayout)v.findViewById(R.id.icons_view);
        iconsView.removeAllViews();

        // Each icon is ICON_SIZE square. Every icon after the first gets ICON_MARGIN on its left,
        // so 3 apps give 2 gaps.
        for (int i = 0; i < apps.length; i++) {
            App app = apps[i];
            SmartImageView icon = new SmartImageView(getActivity());
            // The App is stored in the tag so the shared click listener can pass it to startApp.
            icon.setTag(app);
            icon.setClickable(true);
            icon.setOnClickListener(mOnClickListener);
            icon.setImageUrl(HttpClient.getAbsoluteUrl(app.imageUrl, "http://www.vocab.example/"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
            if (i != 0) {
                lp.leftMargin = ICON_MARGIN;
            }
            iconsView.addView(icon, lp);
        }

        return v;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any view other than the learn button is treated as an app icon, so its tag must hold
            // an App.
            if (v.getId() == R.id.learn) {
                mHolder.learn();
            }
            else {
                mHolder.startApp((App)v.getTag());
            }
        }
    };

    private ArrayList<Checkin.Task> popInPlanTasks(ArrayList<Checkin.Task> tasks) {
        ArrayList<Checkin.Task> inPlan = new ArrayList<Checkin.Task>(tasks.size());

        // The index only advances when nothing was removed, because a removal shifts the next
        // element into slot i. For example, with flags [1,1,0] the first two tasks move out in
        // order and the third stays.
        for (int i = 0; i < tasks.size(); ) {
            Checkin.Task t = tasks.get(i);
            if (t.isInPlan == 1) {
                inPlan.add(tasks.remove(i));
            }
            else {
                i++;
            }
        }

        return inPlan;
    }

    /**
     * Removes and returns the first task whose name equals the holder's task name. If none matches
     * it throws IllegalStateException, and a null task name throws NullPointerException.
     */
    private Checkin.Task popCurrentTask(ArrayList<Checkin.Task> tasks) {
        String code = mHolder.getTaskName();

        for (int i = 0; i < tasks.size(); i++) {
            Checkin.Task t = tasks.get(i);
            if (code.equals(t.name)) {
                tasks.remove(i);
                return t;
            }
        }

        throw new IllegalStateException("current task not found");
    }

}
