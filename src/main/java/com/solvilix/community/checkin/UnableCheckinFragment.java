/*
 * Shows the check-in tasks still left when check-in is not possible, each as a row with icons of
 * the apps that can do it. newInstance stores the check-in as JSON in the arguments.
 * onActivityCreated parses it, and layout picks the task named after this application plus the
 * unfinished in-plan tasks. renderTask then fetches the app list and keeps apps whose identifier
 * has a fixed package prefix, and buildTaskView inflates one row per task into mTasksView. Icon
 * taps go back to the host activity through FragmentHolder, either to return home or to start
 * another app.
 */
package com.solvilix.community.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.loopj.android.image.SmartImageView;
import com.solvilix.app.BaseApplication;
import com.solvilix.app.BaseFragment;
import com.solvilix.app.SBComm;
import com.solvilix.community.R;
import com.solvilix.community.model.Checkin;
import com.solvilix.http.APIClient;
import com.solvilix.http.HttpClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.App;
import com.solvilix.model.Model;
import com.solvilix.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A fragment for unable checkin view.
 */
public class UnableCheckinFragment extends BaseFragment<APIClient> {
    private Checkin mCheckinInfo;
    private FragmentHolder mHolder;

    /**
     * Pixel sizes converted from 32dp and 16dp in onAttach, once an activity is available for the
     * conversion.
     */
    private int ICON_SIZE;
    private int ICON_MARGIN;

    private ShareView mShareView;
    /**
     * Name read from the application object and compared with task names, both to pick the current
     * task and to route icon clicks.
     */
    private String mCurTaskName;
    private LinearLayout mTasksView;


    /**
     * The host activity must implement this, since onAttach casts to it and icon clicks call it.
     */
    public interface FragmentHolder {
        void goHome();

        void startApp(App app);
    }

    /**
     * The check-in travels as a JSON string in the arguments, so it survives fragment re-creation
     * and is parsed back in onActivityCreated.
     */
    public static UnableCheckinFragment newInstance(Checkin checkin) {
        UnableCheckinFragment f = new UnableCheckinFragment();

        Bundle b = new Bundle();
        b.putString("checkin_info", Model.toJson(checkin));
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ICON_SIZE = UiUtil.dip(activity, 32.0f);
        ICON_MARGIN = UiUtil.dip(activity, 16.0f);
        mHolder = (FragmentHolder) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.community_fragment_unable_checkin, container, false);
        mShareView = new ShareView(getActivity(), root.findViewById(R.id.share_view));
        // The share area is made inert here: its share text is hidden and its root click is
        // disabled.
        mShareView.isShowShareTextView(false);
        mShareView.setRootDisable(true);

        mTasksView = (LinearLayout) root.findViewById(R.id.tasks_view);
        BaseApplication app = (BaseApplication) getActivity().getApplication();
        mCurTaskName = app.getApplicationName();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String checkinInfoStr = getArguments().getString("checkin_info");
        // Blank or absent arguments leave the task area empty, because layout is never called.
        if (StringUtils.isNotBlank(checkinInfoStr)) {
            mCheckinInfo = Model.fromJson(checkinInfoStr, Checkin.class);
            layout();
        }
    }

    private void layout() {
        if (mCheckinInfo == null || mCheckinInfo.tasks == null) {
            return;
        }

        Checkin.Task currentTask = popCurrentTask(mCheckinInfo.tasks);
        List<Checkin.Task> inPlanTasks = popInPlanTasks(mCheckinInfo.tasks);
        renderTask(currentTask, inPlanTasks);
    }

    /**
     * Returns the first task whose name equals the application name, or null; despite the name,
     * nothing is removed from the list.
     */
    private Checkin.Task popCurrentTask(List<Checkin.Task> taskList) {
        if (taskList != null) {
            for (Checkin.Task task : taskList) {
                if (StringUtils.equals(task.name, mCurTaskName)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Collects in-plan tasks (isInPlan equal to 1) that are not finished into a new list, leaving
     * the input list untouched.
     */
    private List<Checkin.Task> popInPlanTasks(List<Checkin.Task> taskList) {
        List<Checkin.Task> inPlanTasks = new ArrayList<Checkin.Task>();
        if (taskList != null) {
            for (Checkin.Task task : taskList) {
                if (task.isInPlan == 1) {
                    if (!task.finished) {
                        inPlanTasks.add(task);
                    }
                }
            }
        }
        return inPlanTasks;
    }

    private void renderTask(final Checkin.Task currentTask, final List<Checkin.Task> inPlanTasks) {
        // The app list arrives asynchronously, so the success path checks isAttached before
        // touching views; removeAllViews keeps a repeated render from stacking task blocks.
        mClient.displayAndroid(getActivity(), new ModelResponseHandler<App>(App.class) {
            @Override
            public void onSuccess(int statusCode, List<App> data) {
                if (isAttached() && data != null) {
                    mTasksView.removeAllViews();
                    List<App> appList = new ArrayList<>();
                    for (App app : data) {
                        if (app.identifier.startsWith("com.solvilix")) {
                            appList.add(app);
                        }
                    }
                    // 这里要过滤列表中只存在扇贝的app
                    buildTaskView(currentTask, inPlanTasks, appList);
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {
                if (!handleCommonException(error)) {
                    showToast(error.getMessage());
                }
            }
        });
    }

    private void buildTaskView(Checkin.Task currentTask, List<Checkin.Task> inPlanTasks, List<App> apps) {
        LayoutInflater inflater = getLayoutInflater(null);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.community_unable_checkin_task, null);

        // With nothing unfinished in the plan, the current app's own task is shown alone, added to
        // the list that popInPlanTasks built.
        if (inPlanTasks.isEmpty() && currentTask != null) {
            inPlanTasks.add(currentTask);
        }

        // One row per task, showing its app icons, today's amount and the finished amount
        // (numToday minus numLeft), for example 30 when 50 are due and 20 remain.
        for (Checkin.Task task : inPlanTasks) {
            View v = inflater.inflate(R.layout.community_unable_item_task, null);

            LinearLayout iconsView = (LinearLayout) v.findViewById(R.id.icons_view);
            iconsView.removeAllViews();
            List<App> tgtApps = SBComm.taskNameToApps(task.name, apps);
            for (int i = 0; i < tgtApps.size(); i++) {
                App app = tgtApps.get(i);
                SmartImageView icon = new SmartImageView(getActivity());
                // The App tag is what the click listener reads back to know which app to start.
                icon.setTag(app);

                // 无论任务是否完成了，图标都应该可以点击，以帮助用户快速打开应用进行任务
                icon.setClickable(true);
                setTaskAppClickListener(icon, task.name);

                icon.setImageUrl(HttpClient.getAbsoluteUrl(app.imageUrl, APIClient.HOST));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
                // Every icon but the last gets a right margin, so three icons give two gaps.
                if (i + 1 < tgtApps.size()) {
                    lp.rightMargin = ICON_MARGIN;
                }
                iconsView.addView(icon, lp);
            }
            ((TextView) v.findViewById(R.id.num_today)).setText("" + task.meta.numToday);
            ((TextView) v.findViewById(R.id.num_finish)).setText("" + (task.meta.numToday - task.meta.numLeft));

            // Task names outside these four keep the labels from the item layout.
            if ("bdc".equals(task.name)) {
                ((TextView) v.findViewById(R.id.task_name)).setText("单词任务");
                ((TextView) v.findViewById(R.id.num_today_desc)).setText("今日单词");
            } else if ("read".equals(task.name)) {
                ((TextView) v.findViewById(R.id.task_name)).setText("阅读任务");
                ((TextView) v.findViewById(R.id.num_today_desc)).setText("今日文章");
            } else if ("sentence".equals(task.name)) {
                ((TextView) v.findViewById(R.id.task_name)).setText("炼句任务");
                ((TextView) v.findViewById(R.id.num_today_desc)).setText("今日句子");
            } else if ("listen".equals(task.name)) {
                ((TextView) v.findViewById(R.id.task_name)).setText("听力任务");
                ((TextView) v.findViewById(R.id.num_today_desc)).setText("今日听力");
            }

            root.addView(v);
        }
        // All rows go into one container, which is added to mTasksView in a single step.
        mTasksView.addView(root);
    }

    /**
     * Icons for the current app's task return to this app's home through the holder, while any
     * other task's icons ask the holder to start the tagged app.
     */
    private void setTaskAppClickListener(View v, String taskName) {
        if (StringUtils.equals(taskName, mCurTaskName)) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isAttached check drops clicks that arrive while the fragment is
                    // detached.
                    if (isAttached()) {
                        mHolder.goHome();
                    }
                }
            });
        } else {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttached()) {
                        mHolder.startApp((App) v.getTag());
                    }
                }
            });
        }
    }

}
