/*
 * Supplies the rows of a home-screen widget list. onDataSetChanged reads a JSON payload and
 * display options from the intent the factory was built with, optionally drops project rows, and
 * stores the result in items; getCount, getViewAt and getItemId all read that list, so they see
 * whatever the latest refresh produced. getViewAt turns one item into a row. It picks the text
 * colour from the background's brightness, indents by nesting level, chooses or draws an icon per
 * item type, adds start and deadline labels counted in local calendar days, and attaches fill-in
 * intents whose url extras name the action for each tap target.
 */
package com.alribex.timeCompanion.todoList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alribex.timeCompanion.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

/**
 * 待办列表 Widget 数据工厂
 * 负责将待办数据适配到 ListView 的每一行
 */
public final class TodoListWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    public final Context context;
    /**
     * Read again on every refresh, and by getViewAt for the header_id extra, so the extras it
     * carries decide what each row shows and where taps lead.
     */
    public final Intent intent;

    public boolean hideProjects = false;
    public Integer backgroundColor = null;
    /**
     * Starts empty, so getCount reports zero until the first refresh fills the list.
     */
    public List<TodoWidgetItem> items = CollectionsKt.emptyList();

    public TodoListWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        String json = intent.getStringExtra("widget_data");
        // A null result yields an empty list below rather than an error, so a missing or unusable
        // payload shows an empty widget.
        WidgetData widgetData = WidgetData.Companion.parse(json);
        this.hideProjects = intent.getBooleanExtra("hide_projects", false);
        boolean hasBackgroundColor = intent.getBooleanExtra("has_background_color", false);
        // The colour extra is read only when the flag is set, because the default of 0 could not
        // be told apart from a real colour value.
        this.backgroundColor = hasBackgroundColor ? Integer.valueOf(intent.getIntExtra("background_color", 0)) : null;
        List<TodoWidgetItem> items;
        if (widgetData != null) {
            items = widgetData.items;
        } else {
            items = CollectionsKt.emptyList();
        }
        if (hideProjects) {
            // The filter builds a new list and leaves the parsed one untouched. Every item whose
            // type is not exactly "project" is kept.
            ArrayList<TodoWidgetItem> arrayList = new ArrayList<>();
            for (TodoWidgetItem element : items) {
                if (!element.type.equals("project")) {
                    arrayList.add(element);
                }
            }
            items = arrayList;
        }
        this.items = items;
    }

    @Override
    public void onDestroy() {
        items = CollectionsKt.emptyList();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // position must lie in [0, getCount()); the list is the one stored by the latest
        // onDataSetChanged.
        TodoWidgetItem item = items.get(position);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.todo_list_item);
        String id = item.id;
        String title = item.name;
        String type = item.type;
        Log.d("TodoListFactory", "getViewAt[" + position + "] - id: " + id + ", name: " + title + ", type: " + type);
        rv.setTextViewText(R.id.todo_item_title, title);
        Integer backgroundColor = this.backgroundColor;
        int textColor;
        if (backgroundColor != null) {
            // Perceived brightness of the background picks black or white text
            int red = Color.red(backgroundColor.intValue());
            int green = Color.green(backgroundColor.intValue());
            // Weights of 299, 587 and 114 per mille give a luma-style brightness from 0 to 255.
            // Pure red (255,0,0) gives 76 and gets white text. Mid grey (128,128,128) gives
            // exactly 128, which is not above 128, so it also gets white text.
            int brightness = (Color.blue(backgroundColor.intValue()) * 114 + (green * 587 + red * 299)) / 1000;
            textColor = brightness > 128 ? Color.BLACK : Color.WHITE;
        } else {
            textColor = context.getResources().getColor(R.color.todo_item_text, null);
        }
        rv.setTextColor(R.id.todo_item_title, textColor);
        // The indent is scaled to dp and truncated before conversion. An indent of 3 gives 22.5,
        // which becomes 22dp.
        int padding = dpToPx(context, (int) (7.5d * item.indent));
        rv.setViewPadding(R.id.todo_item_content, padding, 0, 0, 0);
        // Non-project rows use this header id in their click URLs; without the extra they fall
        // back to "today".
        String headerId = intent.getStringExtra("header_id");
        if (headerId == null) {
            headerId = "today";
        }
        // The icon is made visible first; the default case switches it to invisible, which keeps
        // its space so unknown types stay aligned. Gone collapses the view instead.
        rv.setViewVisibility(R.id.todo_item_icon, View.VISIBLE);
        String startDate = item.startDate;
        String endDate = item.endDate;
        switch (type) {
            case "subTask":
                rv.setViewVisibility(R.id.todo_item_icon_container, View.VISIBLE);
                rv.setImageViewResource(R.id.todo_item_icon, R.drawable.todo_subtask_icon);
                break;
            case "project":
                rv.setViewVisibility(R.id.todo_item_icon_container, View.VISIBLE);
                // When both dates are non-empty the battery icon is drawn and the case ends at its
                // break. Otherwise control falls through to the pie icon below.
                if (startDate != null && startDate.length() != 0 && endDate != null && endDate.length() != 0) {
                    // Battery-shaped icon showing the remaining share of the project's time span
                    double progress = 0.0D;
                    Date start = parseDate(startDate);
                    if (start != null) {
                        Date end = parseDate(endDate);
                        if (end != null && !end.before(start)) {
                            long duration = end.getTime() - start.getTime();
                            if (duration > 0L) {
                                Date now = new Date();
                                // A start still in the future leaves the battery full. A span of
                                // 10 days with 4 days elapsed gives 1 - 0.4 = 0.6, and the result
                                // is clamped to [0, 1] once the end has passed. Unparseable dates,
                                // an end before the start or a zero-length span all leave progress
                                // at 0, which draws an empty battery.
                                progress = 1.0D;
                                if (!now.before(start)) {
                                    progress = RangesKt.coerceIn(1.0D - (double) (now.getTime() - start.getTime()) / duration, 0.0D, 1.0D);
                                }
                            }
                        }
                    }
                    int size = dpToPx(context, 18);
                    int color = Color.parseColor("#808080");
                    float w = size * 1.2f;
                    float h = size * 0.6f;
                    float arcR = 0.15f * size;
                    float tipW = 0.04f * size;
                    float tipH = 0.2f * size;
                    // Every shape is offset by 2px, and 4px is added to each dimension, giving a
                    // 2px margin all round. At 47px: body 56.4 by 28.2, tip 1.88 away and 7.05
                    // wide, bitmap 69 by 32.
                    Bitmap bitmap = Bitmap.createBitmap(((int) (w + tipW + arcR)) + 4, (int) h + 4, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(size * 0.06f);
                    // The outline is inset by half the stroke width, so the stroke stays inside
                    // the body rectangle instead of being clipped.
                    canvas.drawRoundRect(new RectF(paint.getStrokeWidth() / 2 + 2.0f, paint.getStrokeWidth() / 2 + 2.0f, (2.0f + w) - (paint.getStrokeWidth() / 2), (2.0f + h) - (paint.getStrokeWidth() / 2)), arcR, arcR, paint);
                    paint.setStyle(Paint.Style.FILL);
                    float fillInset = 0.12f * size;
                    // The fill scales from the body width minus one corner radius. At progress 0
                    // the guard skips drawing, because a zero-width rounded rectangle would still
                    // leave a mark.
                    float fillW = (w - arcR) * (float) progress;
                    if (fillW > 0) {
                        canvas.drawRoundRect(new RectF(fillInset + 2.0f, fillInset + 2.0f, fillInset + 2.0f + fillW, (2.0f + h) - fillInset), arcR * 0.66f, arcR * 0.66f, paint);
                    }
                    float tipX = w + 2.0f + tipW;
                    // The tip sits tipW to the right of the body, is arcR wide, and is centred
                    // vertically with height tipH.
                    canvas.drawRoundRect(new RectF(tipX, 2.0f + ((h - tipH) / 2), tipX + arcR, 2.0f + ((h + tipH) / 2)), arcR, arcR, paint);
                    rv.setImageViewBitmap(R.id.todo_item_icon, bitmap);
                    break;
                }
                // Pie-chart icon filled by the project's progress value
                int pieSize = dpToPx(context, 18);
                Double progressValue = item.progress;
                // A missing progress value counts as 0, which draws only a light-grey ring with no
                // wedge.
                double actualProgress = progressValue != null ? progressValue.doubleValue() : 0.0D;
                Bitmap pieBitmap = Bitmap.createBitmap(pieSize, pieSize, Bitmap.Config.ARGB_8888);
                Canvas pieCanvas = new Canvas(pieBitmap);
                float diameter = pieSize;
                float strokeWidth = 0.1f * diameter;
                float wedgeInset = 0.083f * diameter;
                int borderColor = Color.parseColor("#808080");
                int unfilledColor = Color.parseColor("#E0E0E0");
                Paint ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setColor(actualProgress > 0.0d ? borderColor : unfilledColor);
                ringPaint.setStrokeWidth(strokeWidth);
                ringPaint.setStyle(Paint.Style.STROKE);
                // The radius is reduced by half the stroke, so the ring's outer edge touches the
                // bitmap border without being cut off.
                pieCanvas.drawCircle(diameter / 2, diameter / 2, (diameter / 2) - (strokeWidth / 2), ringPaint);
                if (actualProgress > 0.0d) {
                    Paint wedgePaint = new Paint();
                    wedgePaint.setAntiAlias(true);
                    wedgePaint.setColor(borderColor);
                    wedgePaint.setStyle(Paint.Style.FILL);
                    float radius = (diameter / 2) - strokeWidth;
                    // Shrinking the wedge by the stroke and an extra inset leaves a visible gap
                    // inside the ring. At 47px: stroke 4.7, radius 18.8, wedge radius about 14.9.
                    float innerSize = radius - wedgeInset;
                    // The sweep starts at 12 o'clock (-90°) and runs clockwise for progress ×
                    // 360°, so 0.25 fills the quarter up to 3 o'clock.
                    pieCanvas.drawArc(new RectF((diameter / 2) - innerSize, (diameter / 2) - innerSize, (diameter / 2) + innerSize, (diameter / 2) + innerSize), -90.0f, (float) (actualProgress * 360.0d), true, wedgePaint);
                }
                rv.setImageViewBitmap(R.id.todo_item_icon, pieBitmap);
                break;
            case "task":
                rv.setViewVisibility(R.id.todo_item_icon_container, View.VISIBLE);
                rv.setImageViewResource(R.id.todo_item_icon, R.drawable.todo_task_icon);
                break;
            case "space":
                rv.setViewVisibility(R.id.todo_item_icon_container, View.VISIBLE);
                int spaceSize = dpToPx(context, 18);
                Bitmap spaceBitmap = Bitmap.createBitmap(spaceSize, spaceSize, Bitmap.Config.ARGB_8888);
                Canvas spaceCanvas = new Canvas(spaceBitmap);
                Paint bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(Color.parseColor("#33808080"));
                bgPaint.setStyle(Paint.Style.FILL);
                // The space icon is a translucent grey disc with a solid square half its size
                // centred on it.
                spaceCanvas.drawCircle(spaceSize / 2.0f, spaceSize / 2.0f, spaceSize / 2.0f, bgPaint);
                Paint squarePaint = new Paint();
                squarePaint.setAntiAlias(true);
                squarePaint.setColor(Color.parseColor("#808080"));
                squarePaint.setStyle(Paint.Style.FILL);
                float squareSize = spaceSize * 0.5f;
                float left = (spaceSize - squareSize) / 2;
                spaceCanvas.drawRect(left, left, left + squareSize, left + squareSize, squarePaint);
                rv.setImageViewBitmap(R.id.todo_item_icon, spaceBitmap);
                break;
            case "heading":
                rv.setViewVisibility(R.id.todo_item_icon_container, View.GONE);
                // The heading colour replaces the brightness-based colour set above. No icon and
                // no timer are shown for headings.
                rv.setTextColor(R.id.todo_item_title, Color.parseColor("#007AFF"));
                rv.setViewVisibility(R.id.todo_item_timer, View.GONE);
                break;
            default:
                rv.setViewVisibility(R.id.todo_item_icon_container, View.VISIBLE);
                // The container stays VISIBLE, so its space is kept and the title lines up with
                // rows that have icons.
                rv.setViewVisibility(R.id.todo_item_icon, View.INVISIBLE);
                break;
        }
        if (!type.equals("heading")) {
            // The timer's visibility is set in both directions, so each row's state comes only
            // from its own type.
            rv.setViewVisibility(R.id.todo_item_timer, View.VISIBLE);
        }
        // Projects with only a start date show when they begin
        if (type.equals("project") && startDate != null && endDate == null) {
            Date start = parseDate(startDate);
            DateView startDateView;
            if (start == null) {
                startDateView = null;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date todayDate = calendar.getTime();
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(start);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);
                Date startDay = startCalendar.getTime();
                // Both sides are truncated to local midnight first, so the division by 86400000 ms,
                // rounded for days of 23 or 25 hours, counts calendar days rather than 24-hour
                // periods.
                int daysDiff = (int) Math.round((startDay.getTime() - todayDate.getTime()) / 86400000.0);
                // A start in the past hides the label. A start today uses the separate "today"
                // view instead of text, and tomorrow reads "明天".
                if (daysDiff >= 0) {
                    if (daysDiff == 0) {
                        startDateView = new DateView("", true, false);
                    } else if (daysDiff == 1) {
                        startDateView = new DateView("明天", false, false);
                    } else {
                        Calendar todayCalendar = Calendar.getInstance();
                        todayCalendar.setTime(todayDate);
                        // WEEK_OF_YEAR follows the default locale's first day of the week, so the
                        // "same week" test can change with the device locale.
                        int todayWeek = todayCalendar.get(Calendar.WEEK_OF_YEAR);
                        int startWeek = startCalendar.get(Calendar.WEEK_OF_YEAR);
                        int todayYear = todayCalendar.get(Calendar.YEAR);
                        int startYear = startCalendar.get(Calendar.YEAR);
                        if (todayYear == startYear && todayWeek == startWeek) {
                            int dayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
                            // Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 indexes this Sunday-first
                            // array.
                            String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
                            String dayText = String.valueOf(startCalendar.get(Calendar.DAY_OF_MONTH)) + "日 周" + weekDays[dayOfWeek - 1];
                            startDateView = new DateView(dayText, false, false);
                        } else {
                            int todayMonth = todayCalendar.get(Calendar.MONTH);
                            int startMonth = startCalendar.get(Calendar.MONTH);
                            if (!(todayYear == startYear && todayMonth == startMonth)) {
                                // MONTH is zero-based, hence the +1. A start in a later month, or
                                // in another year, shows as month/day.
                                String text = String.valueOf(startCalendar.get(Calendar.MONTH) + 1) + "/" + startCalendar.get(Calendar.DAY_OF_MONTH);
                                startDateView = new DateView(text, false, false);
                            } else {
                                int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                                String dayText = String.valueOf(day) + "日";
                                startDateView = new DateView(dayText, false, false);
                            }
                        }
                    }
                } else {
                    startDateView = null;
                }
            }
            if (startDateView != null) {
                rv.setViewVisibility(R.id.todo_item_start_date, View.VISIBLE);
                if (startDateView.isToday) {
                    rv.setViewVisibility(R.id.todo_item_start_today, View.VISIBLE);
                    rv.setViewVisibility(R.id.todo_item_start_date_text, View.GONE);
                } else {
                    rv.setViewVisibility(R.id.todo_item_start_today, View.GONE);
                    rv.setViewVisibility(R.id.todo_item_start_date_text, View.VISIBLE);
                    rv.setTextViewText(R.id.todo_item_start_date_text, startDateView.text);
                }
            } else {
                rv.setViewVisibility(R.id.todo_item_start_date, View.GONE);
            }
        } else {
            rv.setViewVisibility(R.id.todo_item_start_date, View.GONE);
        }
        // Items with only a due date show the days left or overdue
        if (startDate != null && startDate.length() != 0 && endDate != null && endDate.length() != 0 || endDate == null) {
            rv.setViewVisibility(R.id.todo_item_deadline, View.GONE);
        } else {
            Date end = parseDate(endDate);
            DateView deadlineDateView;
            if (end == null) {
                deadlineDateView = null;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date todayDate = calendar.getTime();
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(end);
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                endCalendar.set(Calendar.MILLISECOND, 0);
                Date endDay = endCalendar.getTime();
                int daysDiff = (int) Math.round((endDay.getTime() - todayDate.getTime()) / 86400000.0);
                if (daysDiff < 0) {
                    // An end two days back gives daysDiff -2 and "超2天". Both overdue days and
                    // today set isOverdue, so both are drawn in red.
                    deadlineDateView = new DateView("超" + -daysDiff + "天", false, true);
                } else if (daysDiff == 0) {
                    deadlineDateView = new DateView("今天", false, true);
                } else if (daysDiff == 1) {
                    deadlineDateView = new DateView("明天", false, false);
                } else {
                    deadlineDateView = new DateView(String.valueOf(daysDiff) + "天", false, false);
                }
            }
            if (deadlineDateView != null) {
                rv.setViewVisibility(R.id.todo_item_deadline, View.VISIBLE);
                rv.setTextViewText(R.id.todo_item_deadline_text, deadlineDateView.text);
                boolean overdue = deadlineDateView.isOverdue;
                rv.setInt(R.id.todo_item_deadline_icon, "setColorFilter", overdue ? Color.parseColor("#FF453A") : Color.parseColor("#8E8E93"));
                // Deadlines that are not overdue keep the row's text colour, with only the icon
                // tinted grey.
                rv.setTextColor(R.id.todo_item_deadline_text, overdue ? Color.parseColor("#FF453A") : textColor);
            } else {
                rv.setViewVisibility(R.id.todo_item_deadline, View.GONE);
            }
        }
        rv.setInt(R.id.todo_item_timer, "setColorFilter", Color.parseColor("#8E8E93"));
        Log.d("TodoListFactory", "setupClickListeners - itemId: " + id + ", headerId: " + headerId + ", type: " + type);
        // Fill-in intents only take effect when the framework merges them into a pending-intent
        // template set on the list.
        Intent fillIn = new Intent();
        switch (type) {
            case "project":
            case "space":
                fillIn.setAction("com.alribex.timeCompanion.todoList.OPEN_APP");
                // Projects and spaces open on their own id. Every other type opens on the header
                // id.
                fillIn.putExtra("url", "homeWidget://opentodolist?message=".concat(id));
                // The data URI differs per row and per target (row, icon, timer), so these intents
                // are not equal under Intent.filterEquals.
                fillIn.setData(Uri.parse("todolist://row/" + id + "/open"));
                break;
            default:
                fillIn.setAction("com.alribex.timeCompanion.todoList.OPEN_APP");
                fillIn.putExtra("url", "homeWidget://opentodolist?message=".concat(headerId));
                fillIn.setData(Uri.parse("todolist://row/" + id + "/open"));
                break;
        }
        rv.setOnClickFillInIntent(R.id.todo_item_content, fillIn);
        // Only projects, spaces, tasks and subtasks get an icon tap handler. Projects and spaces
        // open the app, while tasks and subtasks send a toggle request as a background task.
        switch (type) {
            case "project":
            case "space":
                String iconUrl = "homeWidget://opentodolist?message=".concat(id);
                Log.d("TodoListFactory", "  图标点击(project/space) - iconUrl: " + iconUrl);
                Intent iconFillIn = new Intent();
                iconFillIn.setAction("com.alribex.timeCompanion.todoList.OPEN_APP");
                iconFillIn.putExtra("url", iconUrl);
                iconFillIn.setData(Uri.parse("todolist://icon/" + id + "/open"));
                rv.setOnClickFillInIntent(R.id.todo_item_icon_container, iconFillIn);
                break;
            case "task":
            case "subTask":
                String toggleUrl = buildUrl(MapsKt.mapOf(
                        new Pair<>("todoId", id),
                        new Pair<>("operation", "toggleTodo"),
                        new Pair<>("headerId", headerId)
                ));
                Log.d("TodoListFactory", "  图标点击(task) - iconUrl: " + toggleUrl);
                Intent toggleFillIn = new Intent();
                toggleFillIn.setAction("com.alribex.timeCompanion.todoList.BACKGROUND_TASK");
                toggleFillIn.putExtra("url", toggleUrl);
                toggleFillIn.setData(Uri.parse("todolist://icon/" + id + "/toggle"));
                rv.setOnClickFillInIntent(R.id.todo_item_icon_container, toggleFillIn);
                break;
        }
        // The title reuses the row intent, so tapping the text acts like tapping the row.
        rv.setOnClickFillInIntent(R.id.todo_item_title, fillIn);
        // The timer tap sends a timing request for every type except heading, matching the timer's
        // visibility above.
        if (!type.equals("heading")) {
            String timerUrl = buildUrl(MapsKt.mapOf(
                    new Pair<>("todoId", id),
                    new Pair<>("operation", "timing")
            ));
            Intent timerFillIn = new Intent();
            timerFillIn.setAction("com.alribex.timeCompanion.todoList.BACKGROUND_TASK");
            timerFillIn.putExtra("url", timerUrl);
            timerFillIn.setData(Uri.parse("todolist://timer/" + id + "/timing"));
            rv.setOnClickFillInIntent(R.id.todo_item_timer, timerFillIn);
        }
        return rv;
    }

    /**
     * Patterns are tried from most to least precise, and the first successful parse is returned. A
     * timestamp without milliseconds fails the first pattern, but the date-only pattern then
     * accepts its leading date and drops the time. Any exception, including one from a null
     * string, counts as failure, and null is returned when no pattern matches.
     */
    public static Date parseDate(String dateStr) {
        Date result;
        String[] patterns = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // A new formatter is created on every call, so no parse state is shared between calls.
            // Locale.US fixes how the digits are read. The time zone stays the device default, so
            // the parsed instant depends on it.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            try {
                result = format.parse(dateStr);
            } catch (Exception e) {
                result = null;
            }
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id's string hash serves as the stable ID. Two different ids with the same hash would
        // share an ID.
        return items.get(position).id.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The result is truncated. 18dp at density 2.625 gives 47.25, which becomes 47px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Each entry is written through its toString, and the pairs are joined with "&" and no prefix
     * or suffix. The -1 limit means no entries are truncated, so the "..." marker never appears.
     */
    public static String buildUrl(Map params) {
        return "homeWidget://todoList?" + CollectionsKt.joinToString(params.entrySet(), "&", "", "", -1, "...", null);
    }

    /**
     * Holds a date label plus two flags. isToday swaps the text for the separate "today" view, and
     * isOverdue switches the deadline to red.
     */
    public static final class DateView {
        public final String text;
        public final boolean isToday;
        public final boolean isOverdue;

        public DateView(String text, boolean isToday, boolean isOverdue) {
            this.text = text;
            this.isToday = isToday;
            this.isOverdue = isOverdue;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DateView)) {
                return false;
            }
            if (!Objects.equals(text, ((DateView) obj).text)) {
                return false;
            }
            if (isToday != ((DateView) obj).isToday) {
                return false;
            }
            return isOverdue == ((DateView) obj).isOverdue;
        }

        public final int hashCode() {
            // Combines the same three fields as equals, so equal instances hash equally.
            return Boolean.hashCode(isOverdue) + (this.text.hashCode() * 31 + Boolean.hashCode(this.isToday)) * 31;
        }

        public final String toString() {
            return "DateView(text=" + text + ", isToday=" + isToday + ", isOverdue=" + isOverdue + ")";
        }
    }
}
