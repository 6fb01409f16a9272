package com.alsator.p865.view.controls;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import content.ContentContainer;

/**
 * Day tabs over a list of sessions: one tab per calendar day of the sessions' start dates, in
 * date order, the first day selected. The selected day's sessions, sorted by start, are the
 * visible sessions; tapping another day selects it and tells the listener. Items of the list that
 * are not sessions are left out. It starts with the default bar height and keeps the height it is
 * given.
 */
public class SessionsHeader extends CustomView implements View.OnClickListener {
    /**
     * Called only when a tap selects a different day, never for the first selection.
     */
    public interface Listener {
        public void sessionHeaderVisibleSessionsChanged(SessionsHeader sessionsHeader);
    }

    // Private member variables
    private ArrayList<ArrayList<ContainerSession>> _sessionsDays;
    /**
     * Index into both _sessionsDays and _tabs, which line up one to one.
     */
    private int _indexDaySelected;
    private ArrayList<TextView> _tabs;
    private CustomView _viewIndicatorTabSelected;
    private Listener _headerListener;

    //region Construction overrides
    public SessionsHeader(List<? extends ContentContainer> sessions, Context context) {
        super(context, sessions);
    }
    @Override
    protected void initialize(Object tag) {
        super.initialize(tag);

        // Sessions sorted by start, so each day's sessions come out sorted as well
        ArrayList<ContainerSession> sessions = new ArrayList<ContainerSession>();
        // The tag is the list that the constructor handed to super.
        for (Object item : (List<?>) tag) {
            if (item instanceof ContainerSession) {
                sessions.add((ContainerSession) item);
            }
        }
        // Collections.sort is stable, so sessions with the same start keep their list order. A
        // null start date would throw here.
        Collections.sort(sessions, new Comparator<ContainerSession>() {
            @Override
            public int compare(ContainerSession session1, ContainerSession session2) {
                return session1.getStartsOn().compareTo(session2.getStartsOn());
            }
        });

        // Split into calendar days (local time)
        _sessionsDays = new ArrayList<ArrayList<ContainerSession>>();
        // The list is sorted, so each day is one run. A new day starts when the year or the day of
        // year differs from the day's first session. For example, starts on Mon 9:00, Mon 14:00
        // and Tue 9:00 give two days, holding two sessions and one.
        Calendar calendarDay = null;
        for (ContainerSession session : sessions) {
            // Calendar.getInstance uses the default time zone, so days split at local midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(session.getStartsOn());
            if (calendarDay == null || calendar.get(Calendar.YEAR) != calendarDay.get(Calendar.YEAR) || calendar.get(Calendar.DAY_OF_YEAR) != calendarDay.get(Calendar.DAY_OF_YEAR)) {
                calendarDay = calendar;
                _sessionsDays.add(new ArrayList<ContainerSession>());
            }
            _sessionsDays.get(_sessionsDays.size() - 1).add(session);
        }

        // With no sessions there are no days; getSessionsVisible guards this index.
        _indexDaySelected = 0;
    }
    //endregion

    //region Standard view overrides
    @Override
    protected void loadView() {
        super.loadView();

        // Setup view
        this.setBackgroundColor(Styles.colorBackgroundAlternative1());

        // One tab per day, titled with the day's date
        _tabs = new ArrayList<TextView>();
        // Every day holds at least one session, so get(0) always exists.
        for (ArrayList<ContainerSession> sessionsDay : _sessionsDays) {
            TextView tab = new TextView(getContext());
            addView(tab);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
            tab.setTextColor(Styles.colorTextDefault());
            tab.setText(DateUtils.formatDateTime(getContext(), sessionsDay.get(0).getStartsOn().getTime(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            tab.setOnClickListener(this);
            _tabs.add(tab);
        }

        // Indicator under the selected tab
        _viewIndicatorTabSelected = new CustomView(getContext());
        addView(_viewIndicatorTabSelected);
        _viewIndicatorTabSelected.setBackgroundColor(Styles.color2());

        // Default height; callers take it from getFrame before setting their own frame
        setFrame(new Rect(0, 0, 0, Styles.heightDefault1()));
    }
    //endregion

    //region Private methods
    /**
     * Tabs share the width equally; the selected one is set in medium type with the indicator
     * along its bottom edge.
     */
    private void updateLayout() {
        // With no days there are no tabs, and the division below would be by zero.
        if (_tabs.size() == 0) {
            return;
        }

        // Integer division leaves the remainder empty at the right. For example, 320 px over 3
        // tabs gives 106 px each, with 2 px left over.
        final int widthTab = getBounds().width() / _tabs.size();
        for (int i = 0; i < _tabs.size(); i++) {
            TextView tab = _tabs.get(i);
            // Rect takes the origin, then the width and height.
            tab.setLayoutParams(new Rect(i * widthTab, 0, widthTab, getBounds().height()).toLayoutParams());
            tab.setSelected(i == _indexDaySelected);
            tab.setTypeface(i == _indexDaySelected ? Styles.fontMedium() : Styles.fontDefault());
        }

        final int heightIndicator = Styles.marginSeparator() * 4;
        // The indicator has the tab's width and sits along the bottom edge of the selected tab.
        _viewIndicatorTabSelected.setFrame(new Rect(_indexDaySelected * widthTab, getBounds().height() - heightIndicator, widthTab, heightIndicator));
    }
    //endregion

    //region Public methods
    /**
     * The selected day's sessions sorted by start, or null when the list held no sessions.
     */
    public ArrayList<ContainerSession> getSessionsVisible() {
        // This returns the day's own list, not a copy.
        return _sessionsDays.size() > 0 ? _sessionsDays.get(_indexDaySelected) : null;
    }
    public void setHeaderListener(Listener listener) {
        _headerListener = listener;
    }
    //endregion

    //region Accessor methods
    @Override
    public void setFrame(Rect frame) {
        // super runs first, because updateLayout reads getBounds.
        super.setFrame(frame);
        // Tabs and indicator follow the bounds
        updateLayout();
    }
    //endregion

    //region View.OnClickListener
    @Override
    public void onClick(View view) {
        // -1 for a view that is not a tab, which is then ignored.
        final int index = _tabs.indexOf(view);

        // Tapping the selected day changes nothing
        if (index >= 0 && index != _indexDaySelected) {
            _indexDaySelected = index;
            updateLayout();

            if (_headerListener != null) {
                _headerListener.sessionHeaderVisibleSessionsChanged(this);
            }
        }
    }
    //endregion
}
