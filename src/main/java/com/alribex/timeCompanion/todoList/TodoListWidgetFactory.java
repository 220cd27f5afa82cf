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
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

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
    public final Intent intent;

    public boolean hideProjects = false;
    public Integer backgroundColor = null;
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
        Intent currentIntent = intent;
        String string = currentIntent.getStringExtra("widget_data");
        // A null parse result yields an empty list rather than an error.
        WidgetData widgetData = WidgetData.Companion.parse(string);
        this.hideProjects = currentIntent.getBooleanExtra("hide_projects", false);
        boolean hasBackgroundColor = currentIntent.getBooleanExtra("has_background_color", false);
        // A separate flag decides whether a color was sent, because a plain int extra of 0 cannot
        // be told apart from the default.
        this.backgroundColor = hasBackgroundColor ? Integer.valueOf(currentIntent.getIntExtra("background_color", 0)) : null;
        List<TodoWidgetItem> items;
        if (widgetData != null) {
            items = widgetData.items;
        } else {
            items = CollectionsKt.emptyList();
        }
        // Only rows typed "project" are dropped. Rows of every other type, including subTask, stay
        // in place.
        if (hideProjects) {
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
        TodoWidgetItem item = items.get(position);
        Context context = this.context;

        RemoteViews rv = new RemoteViews(context.getPackageName(), 2131428646);
        String id2 = item.id;
        String title = item.name;
        String type = item.type;
        Log.d("TodoListFactory", "getViewAt[" + position + "] - id: " + id2 + ", name: " + title + ", type: " + type);
        rv.setTextViewText(2131232285, title);
        Integer backgroundColor = this.backgroundColor;
        int textColor2;
        if (backgroundColor != null) {
            // Perceived brightness of the background picks black or white text
            int red = Color.red(backgroundColor.intValue());
            int green = Color.green(this.backgroundColor.intValue());
            // Weighted brightness decides between black and white text. For example, red 255,
            // green 204, blue 0 gives (0 + 119748 + 76245)/1000 = 195, which is above 128, so the
            // text is black.
            int brightness = (Color.blue(this.backgroundColor.intValue()) * 114 + (green * 587 + red * 299)) / 1000;
            textColor2 = brightness > 128 ? -16777216 : -1;
        } else {
            textColor2 = context.getResources().getColor(2131034950, null);
        }
        rv.setTextColor(2131232285, textColor2);
        // Indent is 7.5dp per level, truncated. Indent 3 gives (int)22.5 = 22dp.
        int padding = dpToPx(context, (int) (7.5d * item.indent));
        rv.setViewPadding(2131232284, padding, 0, 0, 0);
        String headerId = intent.getStringExtra("header_id");
        // With no header extra, "today" is used, both in the row click URL and in task toggles.
        if (headerId == null) {
            headerId = "today";
        }
        // The icon is made visible first; the default case switches it to invisible (4), which
        // keeps its space so unknown types stay aligned. 8 (gone) collapses the view instead.
        rv.setViewVisibility(2131232283, 0);
        String startDate = item.startDate;
        String endDate = item.endDate;
        switch (type) {
            case "subTask":
                rv.setViewVisibility(2131231966, 0);
                rv.setImageViewResource(2131232283, 2131165320);
                break;
            case "project":
                rv.setViewVisibility(2131231966, 0);
                // Projects with both dates non-empty get the time-span battery. All other projects
                // fall through to the pie drawn from item.progress.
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
                                progress = 1.0D;
                                if (!now.before(start)) {
                                    // The icon shows the share of the span still remaining, not
                                    // the share elapsed. For a 10-day span with 3 days gone: 1 -
                                    // 3/10 = 0.7. Before the start it stays at 1.0. After the end
                                    // the clamp pins it to 0. A zero or negative span leaves it at
                                    // 0.
                                    progress = RangesKt.coerceIn(1.0D - (double) (now.getTime() - start.getTime()) / duration, 0.0D, 1.0D);
                                }
                            }
                        }
                    }
                    int size = dpToPx(context, 18);
                    int color = Color.parseColor("#808080");
                    float f = size;
                    float w = f * 1.2f;
                    float h = f * 0.6f;
                    float arcR = 0.15f * f;
                    float tipW = 0.04f * f;
                    float tipH = 0.2f * f;
                    // Sizes scale from the 18dp icon. At density 2 (36px): w=43.2, h=21.6,
                    // arcR=5.4, tipW=1.44. The bitmap is (int)50.04+4=54 by 21+4=25, leaving a 2px
                    // margin on every side so the stroke and the tip are not clipped.
                    Bitmap bitmap = Bitmap.createBitmap(((int) (w + tipW + arcR)) + 4, (int) h + 4, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(f * 0.06f);
                    // Each edge is inset by half the stroke width, so the outer edge of the stroke
                    // lands on the 2px margin instead of outside it.
                    canvas.drawRoundRect(new RectF(paint.getStrokeWidth() / 2 + 2.0f, paint.getStrokeWidth() / 2 + 2.0f, (2.0f + w) - (paint.getStrokeWidth() / 2), (2.0f + h) - (paint.getStrokeWidth() / 2)), arcR, arcR, paint);
                    paint.setStyle(Paint.Style.FILL);
                    float padding2 = 0.12f * f;
                    // At 36px and progress 0.7, the fill is (43.2-5.4)*0.7 = 26.46px wide. Nothing
                    // is drawn at 0, so an empty battery shows only its outline.
                    float fillW = (w - arcR) * (float) progress;
                    if (fillW > 0) {
                        canvas.drawRoundRect(new RectF(padding2 + 2.0f, padding2 + 2.0f, padding2 + 2.0f + fillW, (2.0f + h) - padding2), arcR * 0.66f, arcR * 0.66f, paint);
                    }
                    float tipX = w + 2.0f + tipW;
                    canvas.drawRoundRect(new RectF(tipX, 2.0f + ((h - tipH) / 2), tipX + arcR, 2.0f + ((h + tipH) / 2)), arcR, arcR, paint);
                    rv.setImageViewBitmap(2131232283, bitmap);
                    break;
                }
                // Pie-chart icon filled by the project's progress value
                int size2 = dpToPx(context, 18);
                Double progressValue = item.progress;
                // A missing progress value is drawn as 0, an empty ring.
                double actualProgress = progressValue != null ? progressValue.doubleValue() : 0.0D;
                Bitmap bitmap2 = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmap2);
                float f2 = size2;
                float strokeWidth = 0.1f * f2;
                float padding3 = 0.083f * f2;
                int borderColor = Color.parseColor("#808080");
                int unfilledColor = Color.parseColor("#E0E0E0");
                Paint paint2 = new Paint();
                paint2.setAntiAlias(true);
                // The ring is drawn dark only once some progress exists; at 0 it is light grey and
                // no wedge is drawn.
                paint2.setColor(actualProgress > 0.0d ? borderColor : unfilledColor);
                paint2.setStrokeWidth(strokeWidth);
                paint2.setStyle(Paint.Style.STROKE);
                canvas2.drawCircle(f2 / 2, f2 / 2, (f2 / 2) - (strokeWidth / 2), paint2);
                if (actualProgress > 0.0d) {
                    Paint paint3 = new Paint();
                    paint3.setAntiAlias(true);
                    paint3.setColor(borderColor);
                    paint3.setStyle(Paint.Style.FILL);
                    float radius = (f2 / 2) - strokeWidth;
                    float innerSize = radius - padding3;
                    // The sweep starts at -90° (12 o'clock) and runs clockwise, 360° per unit of
                    // progress. So 0.25 fills a quarter.
                    canvas2.drawArc(new RectF((f2 / 2) - innerSize, (f2 / 2) - innerSize, (f2 / 2) + innerSize, (f2 / 2) + innerSize), -90.0f, (float) (actualProgress * 360.0d), true, paint3);
                }
                rv.setImageViewBitmap(2131232283, bitmap2);
                break;
            case "task":
                rv.setViewVisibility(2131231966, 0);
                rv.setImageViewResource(2131232283, 2131165514);
                break;
            case "space":
                rv.setViewVisibility(2131231966, 0);
                int size3 = dpToPx(context, 18);
                Bitmap bitmap3 = Bitmap.createBitmap(size3, size3, Bitmap.Config.ARGB_8888);
                Canvas canvas3 = new Canvas(bitmap3);
                Paint bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(Color.parseColor("#33808080"));
                bgPaint.setStyle(Paint.Style.FILL);
                canvas3.drawCircle(size3 / 2.0f, size3 / 2.0f, size3 / 2.0f, bgPaint);
                Paint squarePaint = new Paint();
                squarePaint.setAntiAlias(true);
                squarePaint.setColor(Color.parseColor("#808080"));
                squarePaint.setStyle(Paint.Style.FILL);
                float f3 = size3;
                float squareSize = f3 * 0.5f;
                float left = (f3 - squareSize) / 2;
                canvas3.drawRect(left, left, left + squareSize, left + squareSize, squarePaint);
                rv.setImageViewBitmap(2131232283, bitmap3);
                break;
            case "heading":
                // Headings lose the icon container and the timer view and get blue text. Every
                // other type re-shows the timer view below.
                rv.setViewVisibility(2131231966, 8);
                rv.setTextColor(2131232285, Color.parseColor("#007AFF"));
                rv.setViewVisibility(2131232278, 8);
                break;
            default:
                rv.setViewVisibility(2131231966, 0);
                rv.setViewVisibility(2131232283, 4);
                break;
        }
        if (!type.equals("heading")) {
            rv.setViewVisibility(2131232278, 0);
        }
        // Projects with only a start date show when they begin
        if (type.equals("project") && startDate != null && endDate == null) {
            Date start2 = parseDate(startDate);
            DateView startDateView;
            if (start2 == null) {
                startDateView = null;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.getTime();
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                Date todayDate = calendar.getTime();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(start2);
                calendar2.set(11, 0);
                calendar2.set(12, 0);
                calendar2.set(13, 0);
                calendar2.set(14, 0);
                Date startDay = calendar2.getTime();
                // Both sides are truncated to local midnight first (Calendar fields 11–14 are hour
                // of day, minute, second and millisecond), so the division by 86400000 ms, rounded
                // for days of 23 or 25 hours, counts calendar days rather than 24-hour periods.
                int daysDiff = (int) Math.round((startDay.getTime() - todayDate.getTime()) / 86400000.0);
                // Start dates in the past yield no chip. Day 0 sets the isToday flag and uses its
                // own view, so its text is never shown.
                if (daysDiff >= 0) {
                    if (daysDiff == 0) {
                        startDateView = new DateView("", true, false);
                    } else if (daysDiff == 1) {
                        startDateView = new DateView("明天", false, false);
                    } else {
                        Calendar calendar3 = Calendar.getInstance();
                        calendar3.setTime(todayDate);
                        int todayWeek = calendar3.get(3);
                        int startWeek = calendar2.get(3);
                        int todayYear = calendar3.get(1);
                        int startYear = calendar2.get(1);
                        // Week of year and year must both match. This check comes before the
                        // same-month check, so a day later this week shows its weekday even across
                        // a month boundary.
                        if (todayYear == startYear && todayWeek == startWeek) {
                            int dayOfWeek = calendar2.get(7);
                            String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
                            // DAY_OF_WEEK is 1 for Sunday, hence the -1 index into weekDays.
                            String dayText = String.valueOf(calendar2.get(5)) + "日 周" + weekDays[dayOfWeek - 1];
                            startDateView = new DateView(dayText, false, false);
                        } else {
                            int todayMonth = calendar3.get(2);
                            int startMonth2 = calendar2.get(2);
                            if (!(todayYear == startYear && todayMonth == startMonth2)) {
                                // MONTH is zero-based, so 1 is added before printing month/day.
                                String text = String.valueOf(calendar2.get(2) + 1) + "/" + calendar2.get(5);
                                startDateView = new DateView(text, false, false);
                            } else {
                                int day = calendar2.get(5);
                                String dayText2 = String.valueOf(day) + "日";
                                startDateView = new DateView(dayText2, false, false);
                            }
                        }
                    }
                } else {
                    startDateView = null;
                }
            }
            if (startDateView != null) {
                rv.setViewVisibility(2131232211, 0);
                if (startDateView.isToday) {
                    rv.setViewVisibility(2131232212, 0);
                    rv.setViewVisibility(2131232213, 8);
                } else {
                    rv.setViewVisibility(2131232212, 8);
                    rv.setViewVisibility(2131232213, 0);
                    rv.setTextViewText(2131232213, startDateView.text);
                }
            } else {
                rv.setViewVisibility(2131232211, 8);
            }
        } else {
            rv.setViewVisibility(2131232211, 8);
        }
        // Items with only a due date show the days left or overdue
        if (startDate != null && startDate.length() != 0 && endDate != null && endDate.length() != 0 || endDate == null) {
            rv.setViewVisibility(2131231368, 8);
        } else {
            Date end2 = parseDate(endDate);
            DateView deadlineDateView;
            if (end2 == null) {
                deadlineDateView = null;
            } else {
                Calendar calendar4 = Calendar.getInstance();
                calendar4.getTime();
                calendar4.set(11, 0);
                calendar4.set(12, 0);
                calendar4.set(13, 0);
                calendar4.set(14, 0);
                Date todayDate2 = calendar4.getTime();
                Calendar calendar5 = Calendar.getInstance();
                calendar5.setTime(end2);
                calendar5.set(11, 0);
                calendar5.set(12, 0);
                calendar5.set(13, 0);
                calendar5.set(14, 0);
                Date endDay = calendar5.getTime();
                int daysDiff2 = (int) Math.round((endDay.getTime() - todayDate2.getTime()) / 86400000.0);
                if (daysDiff2 < 0) {
                    // A negative difference is negated for display; -3 gives "超3天". Overdue and
                    // due-today both set isOverdue, which turns the icon and text red.
                    deadlineDateView = new DateView("超" + -daysDiff2 + "天", false, true);
                } else if (daysDiff2 == 0) {
                    deadlineDateView = new DateView("今天", false, true);
                } else if (daysDiff2 == 1) {
                    deadlineDateView = new DateView("明天", false, false);
                } else {
                    deadlineDateView = new DateView(String.valueOf(daysDiff2) + "天", false, false);
                }
            }
            if (deadlineDateView != null) {
                rv.setViewVisibility(2131231368, 0);
                rv.setTextViewText(2131231370, deadlineDateView.text);
                boolean overdue = deadlineDateView.isOverdue;
                rv.setInt(2131231369, "setColorFilter", overdue ? Color.parseColor("#FF453A") : Color.parseColor("#8E8E93"));
                // The red overrides only when overdue; otherwise the chip text matches the row's
                // text color.
                rv.setTextColor(2131231370, overdue ? Color.parseColor("#FF453A") : textColor2);
            } else {
                rv.setViewVisibility(2131231368, 8);
            }
        }
        rv.setInt(2131232278, "setColorFilter", Color.parseColor("#8E8E93"));
        StringBuilder builder = new StringBuilder("setupClickListeners - itemId: ");
        builder.append(id2).append(", headerId: ").append(headerId).append(", type: ");
        Log.d("TodoListFactory", builder.append(type).toString());
        // The whole-row click opens the item itself for project and space rows. Every other type
        // opens the current header instead.
        Intent fillIn = new Intent();
        switch (type) {
            case "project":
            case "space":
                fillIn.setAction("com.alribex.timeCompanion.todoList.OPEN_APP");
                fillIn.putExtra("url", "homeWidget://opentodolist?message=".concat(id2));
                // Each click target gets its own data URI, built from row/icon/timer, the id and
                // an action word. Intent.filterEquals ignores extras, so the URI is what keeps
                // these intents apart.
                fillIn.setData(Uri.parse("todolist://row/" + id2 + "/open"));
                break;
            default:
                fillIn.setAction("com.alribex.timeCompanion.todoList.OPEN_APP");
                fillIn.putExtra("url", "homeWidget://opentodolist?message=".concat(headerId));
                fillIn.setData(Uri.parse("todolist://row/" + id2 + "/open"));
                break;
        }
        rv.setOnClickFillInIntent(2131232284, fillIn);
        // Only project, space, task and subTask icons get a click. Tasks toggle in the background
        // instead of opening the app. Heading and unknown types get no icon click.
        switch (type) {
            case "project":
            case "space":
                String iconUrl = "homeWidget://opentodolist?message=".concat(id2);
                Log.d("TodoListFactory", "  图标点击(project/space) - iconUrl: " + iconUrl);
                Intent iconFillIn = new Intent();
                iconFillIn.setAction("com.alribex.timeCompanion.todoList.OPEN_APP");
                iconFillIn.putExtra("url", iconUrl);
                iconFillIn.setData(Uri.parse("todolist://icon/" + id2 + "/open"));
                rv.setOnClickFillInIntent(2131231966, iconFillIn);
                break;
            case "task":
            case "subTask":
                String iconUrl2 = buildUrl(MapsKt.mapOf(
                        new Pair<>("todoId", id2),
                        new Pair<>("operation", "toggleTodo"),
                        new Pair<>("headerId", headerId)
                ));
                Log.d("TodoListFactory", "  图标点击(task) - iconUrl: " + iconUrl2);
                Intent iconFillIn2 = new Intent();
                iconFillIn2.setAction("com.alribex.timeCompanion.todoList.BACKGROUND_TASK");
                iconFillIn2.putExtra("url", iconUrl2);
                iconFillIn2.setData(Uri.parse("todolist://icon/" + id2 + "/toggle"));
                rv.setOnClickFillInIntent(2131231966, iconFillIn2);
                break;
        }
        rv.setOnClickFillInIntent(2131232285, fillIn);
        if (!type.equals("heading")) {
            String timerUrl = buildUrl(MapsKt.mapOf(
                    new Pair<>("todoId", id2),
                    new Pair<>("operation", "timing")
            ));
            Intent timerFillIn = new Intent();
            timerFillIn.setAction("com.alribex.timeCompanion.todoList.BACKGROUND_TASK");
            timerFillIn.putExtra("url", timerUrl);
            timerFillIn.setData(Uri.parse("todolist://timer/" + id2 + "/timing"));
            rv.setOnClickFillInIntent(2131232278, timerFillIn);
        }
        return rv;
    }

    /**
     * Patterns are tried in order: full timestamp with milliseconds first, then date only. The
     * date-only pattern also accepts a longer string by parsing its prefix, so a timestamp without
     * milliseconds falls back to its date and loses the time. Any failure, including a null input,
     * returns null.
     */
    public static Date parseDate(String dateStr) {
        Date result;
        String[] patterns = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"};
        // Locale.US fixes how the digits are read. The time zone stays the device default, so the
        // parsed instant depends on it.
        Locale locale = Locale.US;
        int index = 0;
        int length = patterns.length;
        while (index < length) {
            // A new formatter is created on every call, so no parse state is shared between calls.
            SimpleDateFormat format = new SimpleDateFormat(patterns[index], locale);
            try {
                result = format.parse(dateStr);
            } catch (Exception e) {
                result = null;
            }
            if (result != null) {
                return result;
            }
            index++;
        }
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so one view type suffices.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's id string, so the same item keeps the same id across
        // refreshes, as hasStableIds promises.
        return items.get(position).id.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Unit 1 is dip, and the result is truncated. 18dp at density 2.625 gives 47.25, which becomes
     * 47px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    public static String buildUrl(Map params) {
        String string = "homeWidget://todoList?" + CollectionsKt.joinToString(params.entrySet(), "&", "", "", -1, "...", null);
        return string;
    }

    /**
     * Value type for a date chip. Equality and the hash cover all three fields.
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
            return ((Boolean) isOverdue).hashCode() + (this.text.hashCode() * 31 + Boolean.hashCode(this.isToday)) * 31;
        }

        public final String toString() {
            String str = this.text;
            boolean today = this.isToday;
            return "DateView(text=" + str + ", isToday=" + today + ", isOverdue=" + this.isOverdue + ")";
        }
    }
}
