package com.solvilix.biz.checkin.view;

import java.util.List;

/**
 * The "cannot check in yet" panel: the day's tasks in the user's plan, the other tasks, and a tap
 * on a task, which hands on the task's name.
 */
public interface IUnableCheckinView {

    void showTodoTasks(List<Data> datas);

    void showMoreTasks(List<Data> datas);

    void setListener(OnTaskClickListener listener);

    interface OnTaskClickListener {
        void onTaskClick(String taskName);
    }

    /** One task row: the task's name (bdc, read, sentence, listen, speak) and what is left. */
    class Data {
        public final String taskName;
        public final int numLeft;

        public Data(String taskName, int numLeft) {
            this.taskName = taskName;
            this.numLeft = numLeft;
        }
    }
}
