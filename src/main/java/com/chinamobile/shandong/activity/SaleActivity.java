/*
 * Shows a sales dashboard: the caller's rank and rate come from the starting intent, and three
 * small five-day charts come from three background requests. onCreate builds the title bar and
 * views first, then initValue shows a loading dialog and starts the three tasks on a three-thread
 * pool, each of which posts its result to the shared handler. The handler parses each reply,
 * stores it for the matching detail screen and routes it to dailyData or dailyNull, which fill the
 * chart through drawViewNew. It dismisses the dialog once all three task fields are null again.
 * onDestroy shuts the pool down and drops view backgrounds.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.bean.XYSeries;
import com.chinamobile.shandong.task.DailyOrderAsyncTask;
import com.chinamobile.shandong.task.DailyTuenoverAsyncTask;
import com.chinamobile.shandong.task.DailyVisitAsyncTask;
import com.chinamobile.shandong.ui.widget.SalesChartView;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.MUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售统计（我的业绩）
 */
public class SaleActivity extends BaseActivity implements OnClickListener{
    
    private static final String TAG = SaleActivity.class.getName();
    /**
     * Title bar container found in initTitleBar; onDestroy clears the backgrounds of its children
     * and then empties it.
     */
    LinearLayout Top;
    private TextView tv_top100;
    private TextView tvProfit;
    private LinearLayout order_view, visit_view, amount_view;
    /**
     * Reused by every chart method: each call repoints it at the item panel of the view it is
     * drawing, so it only holds the panel touched most recently.
     */
    private LinearLayout item_view;
    private TextView title;
    private TextView text_view;
    private TextView date_view;
    private TextView image_view;
    private TextView ll_sales_order;
    LinearLayout ll_back;
    private String day;
    private String today;

    /**
     * Last successful replies for orders, amount and visits. The detail listeners send them to the
     * detail screen and show a "no record" toast while they are still null.
     */
    private JSONObject jsonOrder = null;
    private JSONObject jsonMoney = null;
    private JSONObject jsonPeoper = null;

    /**
     * Non-null while a request is in flight. The handler nulls each field when its reply or
     * failure arrives, and the loading dialog closes only when all three are null.
     */
    private DailyOrderAsyncTask dailyOrderAsyncTask = null;
    private DailyTuenoverAsyncTask dailyTuenoverAsyncTask = null;
    private DailyVisitAsyncTask dailyVisitAsyncTask = null;
    
    /**
     * Three threads, so the three daily tasks started in initValue run at the same time instead of
     * waiting in a queue. It is set to null after shutdown, so code that uses it must check for
     * null first.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);
    
    /**
     * Receives results from the tasks and the loading dialog. It is built with the no-argument
     * Handler constructor on the activity's thread, so its view updates run on that thread.
     */
    Handler handler = new Handler()
    {
        @SuppressWarnings("incomplete-switch")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only warns when Wi-Fi is off; processing still goes on with whatever the message
            // carries.
            if (!HttpUtil.isWiFiActive(SaleActivity.this))
            {
                    Toast.makeText(SaleActivity.this, getString(R.string.Default_check_net_conact), Toast.LENGTH_SHORT).show();
            }
            
            String data = null;
            if(msg.obj != null) {
                data = msg.obj.toString();
            }
            JSONObject jsonObject = null;

            try
            {
                
                // With a null obj, jsonObject stays null. A success code then passes null to
                // dailyData, whose catch block falls back to the zero chart.
                if(msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                    // Only result code 1000 goes on as data. Any other code shows the server
                    // message and is then handled as that request's failure (20 as 1020, and so
                    // on), so its task field is cleared and the dialog check at the end runs.
                    if(jsonObject.getInt(Contents.HttpKey.ResultCode) != 1000)
                    {
                        Toast.makeText(SaleActivity.this, jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
                        msg.what += 1000;
                    }
                }
                
                switch (msg.what)
                {
                    
                    // Codes 20, 21 and 22 are the order, visit and amount replies. Each clears its
                    // own task field, keeps the JSON for its detail button and draws its chart.
                    case 20:
                        dailyOrderAsyncTask=null;
                        jsonOrder=jsonObject;
                        dailyData(jsonObject,20);
                        break;
                    case 21:
                        dailyVisitAsyncTask=null;
                        jsonPeoper=jsonObject;
                        dailyData(jsonObject,21);
                        break;
                    case 22:
                        dailyTuenoverAsyncTask=null;
                        jsonMoney=jsonObject;
                        dailyData(jsonObject,22);
                        break;
                    case 1020:
                        dailyOrderAsyncTask=null;
                        dailyNull(20);
                        break;
                    case 1021:
                        dailyVisitAsyncTask=null;
                        dailyNull(21);
                        break;
                    case 1022:
                        dailyTuenoverAsyncTask=null;
                        dailyNull(22);
                        break;
                    // Shuts the pool down without touching the task fields or the dialog check
                    // below.
                    case 155:
                        if (threadPool != null && !threadPool.isShutdown()) {
                            threadPool.shutdown();
                            threadPool = null;
                        }
                        break;
                    // Re-runs the rank and rate display with the JSON carried by this message.
                    case 36:
                        GetSalesOrderForNew(jsonObject);
                        break;        
                    // Clears all three task fields at once, so the check at the end closes the
                    // loading dialog even if other replies are still pending.
                    case 0:
                        dailyTuenoverAsyncTask=null;
                        dailyOrderAsyncTask=null;
                        dailyVisitAsyncTask=null;
                        
                        Toast.makeText(SaleActivity.this,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        
                        if (threadPool != null && !threadPool.isShutdown()) {
                            threadPool.shutdown();
                            threadPool = null;
                        }
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                
                dailyTuenoverAsyncTask=null;
                dailyOrderAsyncTask=null;
                dailyVisitAsyncTask=null;
                Toast.makeText(SaleActivity.this,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                
                if (threadPool != null && !threadPool.isShutdown()) {
                    threadPool.shutdown();
                    threadPool = null;
                }
            }
            
            // Runs after every message, so the dialog closes after the last of the three replies,
            // whatever order they arrive in.
            if(dailyOrderAsyncTask==null&&dailyTuenoverAsyncTask==null&&dailyVisitAsyncTask==null){
                LoadingDialog.dismissLoading();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The views must exist before initValue runs, because initValue fills tv_top100 and
        // ll_sales_order straight away and the handler draws into the three chart views.
        allActivity.add(this);
        setContentView(R.layout.activity_sale);
        initTitleBar();
        initView();
        initValue();
    }
    /**
     * 
     * 功能描述：初始化标题栏
     */
    private void initTitleBar(){
        // Looks up the shared title bar, sets the statistics title and shows the back button,
        // which this activity handles in onClick.
        Top =(LinearLayout) findViewById(R.id.title_layout);
        TextView tv_title=(TextView) findViewById(R.id.tv_top_title);
        tv_title.setText(R.string.profit_statistical);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the back button is wired to this listener; any other id does nothing.
        switch(v.getId()){
        
        case R.id.ll_back:
            onBackPressed();
            break;
            
        default:
            break;
            
        }
        
    }
    /**
     * Each of the three chart blocks has the same child ids, so every lookup goes through its own
     * container. title is reused for the header text and then for the "see all" link, which gets
     * that block's detail listener.
     */
    private void initView(){
        tv_top100 = (TextView) findViewById(R.id.tv_top100);
        tvProfit = (TextView) findViewById(R.id.tvProfit);
        
        order_view = (LinearLayout) findViewById(R.id.ll_my_sales_order);
        title = (TextView) order_view.findViewById(R.id.ll_my_sales_title);
        setImageViewIcon((ImageView) order_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_order);
        title.setText(getString(R.string.SaleActivity_order_title));
        title = (TextView) order_view.findViewById(R.id.ll_my_sales_detail);
        title.setText(getString(R.string.SaleActivity_order_all));
        title.setOnClickListener(orderListener);
        
        amount_view = (LinearLayout) findViewById(R.id.ll_my_sales_amount);
        title = (TextView) amount_view.findViewById(R.id.ll_my_sales_title);
        setImageViewIcon((ImageView) amount_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_trade);
        title.setText(getString(R.string.SaleActivity_amount_title));
        title = (TextView) amount_view.findViewById(R.id.ll_my_sales_detail);
        title.setText(getString(R.string.SaleActivity_amount_all));
        title.setOnClickListener(amountListener);
        
        visit_view = (LinearLayout) findViewById(R.id.ll_my_sales_visit);
        title = (TextView) visit_view.findViewById(R.id.ll_my_sales_title);
        setImageViewIcon((ImageView) visit_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_access);
        title.setText(getString(R.string.SaleActivity_visit_title));
        title = (TextView) visit_view.findViewById(R.id.ll_my_sales_detail);
        title.setText(getString(R.string.SaleActivity_visit_all));
        title.setOnClickListener(visitListener);
        ll_sales_order= (TextView) findViewById(R.id.ll_sales_order);
    }
    /**
     * Sets the drawable as the background, not the image content, of the header icon.
     */
    private void setImageViewIcon(ImageView iv, int res) {
        Drawable img = this.getResources().getDrawable(res);
        iv.setBackgroundDrawable(img);
    }
    
    /**
     * Shows the loading dialog before the three tasks start, so the handler's closing check always
     * has a dialog to close.
     */
    private void initValue(){
        
        today = MUtil.getStringDate(new Date().getTime());
        
        LoadingDialog.showLoading(this, handler);
        dailyOrderAsyncTask = new DailyOrderAsyncTask(SaleActivity.this, handler);
        dailyOrderAsyncTask.executeOnExecutor(threadPool);
        
        dailyTuenoverAsyncTask =  new DailyTuenoverAsyncTask(SaleActivity.this, handler);
        dailyTuenoverAsyncTask.executeOnExecutor(threadPool);
        
        dailyVisitAsyncTask =  new DailyVisitAsyncTask(SaleActivity.this, handler);
        dailyVisitAsyncTask.executeOnExecutor(threadPool);
        //获取传过来的intent
        Intent intent = null;
        // The starting intent must carry extras with a SALES_JSON string. Only a JSONException is
        // caught here, and it leaves the rank and rate views empty.
        intent = getIntent();
        
        //利用bundle获取传过来的参数
        Bundle bundle = intent.getExtras();
        JSONObject json;
        try
        {
            json = new JSONObject(bundle.getString(Contents.IntentKey.SALES_JSON));
            GetSalesOrderForNew(json);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Draws a flat chart of five zero values, oldest day first, for a request that failed. max is
     * 1.0 so the chart still has a nonzero scale.
     */
    private void dailyNull(int type){
        ArrayList<String> drawkey = new ArrayList<String>() ;
        ArrayList<String> drawvalue = new ArrayList<String>();
        Double max = 1.0;
        

        Date now = new Date();
        // Steps back i whole days from now, for i from 4 down to 0. For example, i = 4 gives an
        // offset of 4 × 86,400,000 = 345,600,000 ms, which fits in an int.
        for(int i=4;i>=0;i--){
            Date yesterday = new Date(now.getTime()-(1000*60*60*24)*i);
            String temp = MUtil.getFormatMonthAndDay(yesterday.getTime());
            drawkey.add(temp);
            drawvalue.add("0");
        }
        
        switch(type){
            case 20:
                drawViewNew(order_view, drawkey, drawvalue,max,20);
                break;
            case 21:
                drawViewNew(visit_view, drawkey, drawvalue,max,20);
                break;
            case 22:
                drawViewNew(amount_view, drawkey, drawvalue,max,20);
                break;
            // Any type other than 20, 21 or 22 draws nothing and shows a data-error toast.
            default:
                Toast.makeText(SaleActivity.this,getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获取字体大小
     */
    public int getFontHeight(float fontSize){
        Paint paint = new Paint();
           paint.setTextSize(fontSize);
           FontMetrics fm = paint.getFontMetrics();
           return (int) Math.ceil(fm.descent - fm.top)+2;
    }
    /**
     * 画曲线图
     * @param v 控件
     * @param key 日期
     * @param value 数值
     * @param max 最大值
     * @param type 样式
     * 
     */
    @SuppressLint("ResourceAsColor")
    private void drawViewNew(View v,ArrayList<String> key,ArrayList<String> value,Double max,int type){
        try{
            item_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_item);
            item_view.setVisibility(View.VISIBLE);
            
            if(max.equals(0.0)){
                max =1.0;
            }
            System.out.println("demo_user draw value = " + value.toString());
            SalesChartView chartView = (SalesChartView)item_view.findViewById(R.id.view_chart);
            ArrayList<XYSeries> mapList = new ArrayList<XYSeries>() ;
            ArrayList<String> arrayList = new ArrayList<String>();
            Map<String, Double> map = new HashMap<String, Double>(); 
            double tmp = 0;
            double temCount = 0;
            // For each day, the label keeps the text from index 5 onward (for a yyyy-MM-dd key,
            // the month-day part). The loop also tracks the peak and the sum.
            for(int i=0;i<key.size();i++){
                mapList.add(new XYSeries(key.get(i).substring(5),Double.parseDouble(value.get(i)))) ;
                double parseDouble = Double.parseDouble(value.get(i));
                if (parseDouble > tmp) {
                    tmp = parseDouble;
                }
                temCount += parseDouble;
                arrayList.add(String.valueOf(Double.parseDouble(value.get(i))));
            }
            // Worked example: values 3, 0, 5, 2, 0 give peak 5 and sum 10, so the average is
            // (int)(10 / 5) = 2. The total becomes 2.1 × 5 = 10.5 and the drawn height (int)10.5 =
            // 10.
            int valueSize = (int) (temCount/arrayList.size());
            chartView.setTotalvalue(2.1*(tmp));
            chartView.setPjvalue(valueSize);
            chartView.setMap(mapList);
            chartView.setTextValues(arrayList);
            chartView.setMargint(5);
            chartView.setMarginb(50);
            chartView.setBheight((int) (2.1*(tmp)));
            // Line style with fixed margins. Case 20 in the switch below sets the line color; if
            // the type is not 20, 21 or 22, the method returns before the redraw.
            chartView.setMstyle(SalesChartView.Mstyle.Line);
            chartView.setC(0);
            chartView.setType(2);
            switch(type){
                case 20:
                    //向type画曲线图传参完成初始化
                    chartView.setLineColor(R.color.black);

                    break;
                case 21:
                    chartView.setLineColor(R.color.black);
                    break;
                case 22:
                    chartView.setLineColor(R.color.black);
                    break;
                default:
                        return;
            }
            // postInvalidate schedules the redraw instead of drawing immediately, so the chart
            // repaints after all the setters above.
            chartView.postInvalidate();
        }catch(Exception e){
            e.printStackTrace();
            
        }
    }
    /**
     * Builds five day keys (oldest first, from MUtil.getStringDate) and looks up each day's value
     * in the reply's data object. Days with no entry get "0". Any exception draws the zero chart
     * and shows a data-error toast.
     */
    private void dailyData(JSONObject jsonObject,int type){
        String containvalue ;
        try{
            JSONObject value = jsonObject.getJSONObject(Contents.HttpKey.Data);
            ArrayList<String> drawkey = new ArrayList<String>() ;
            ArrayList<String> drawvalue = new ArrayList<String>();
            
            Date now = new Date();
            Double max = 0.0;
            boolean iscontain;
            for(int i=4;i>=0;i--){
                Date yesterday = new Date(now.getTime()-(1000*60*60*24)*i);
                String temp = MUtil.getStringDate(yesterday.getTime());
                // Converts the key back to a Date so it can be compared with the server dates. The
                // visit list uses a slash format, so comparing strings would not match.
                Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
                drawkey.add(temp);
                iscontain=false;
                containvalue="";
                switch(type){
                    // Orders (20) and amount (22) read the same orderList array. Orders take an
                    // integer count per day and amount takes a decimal sum.
                    case 20:
                    case 22:
                        
                        JSONArray orderjsonarray = value.getJSONArray(Contents.HttpResultKey.orderList);
                        
                        for(int j=0;j<orderjsonarray.length();j++)
                        {
                            JSONObject itemjson = orderjsonarray.getJSONObject(j);
                            String orderdate = itemjson.getString(Contents.HttpResultKey.day);
                            Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
                            // Only the first entry whose date matches is used; the break skips any
                            // later duplicate for the same day.
                            if(tempdate.equals(objorderdate)){
                                if (type == 20)
                                {
                                    containvalue = String.valueOf(itemjson.getInt(Contents.HttpResultKey.orders));
                                }
                                else if (type == 22)
                                {
                                    containvalue = String.valueOf(itemjson.getDouble(Contents.HttpResultKey.amount));
                                }
                                iscontain = true;
                                break;
                            }
                        }
                        
                        break;
                    // Visits read the dayvisits array, whose clickdate uses yyyy/MM/dd, and take
                    // the clicks count.
                    case 21:
                        JSONArray jsonarray = value.getJSONArray(Contents.HttpResultKey.dayvisits);
                        
                        for(int j=0;j<jsonarray.length();j++)
                        {
                            JSONObject itemjson = jsonarray.getJSONObject(j);
                            String clickdate = itemjson.getString(Contents.HttpResultKey.clickdate);
                            Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
                            if(tempdate.equals(clickd)){
                                iscontain = true;
                                containvalue = String.valueOf(itemjson.getInt(Contents.HttpResultKey.clicks));
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // max only grows from 0.0, so if no day matches it stays 0.0. drawViewNew then
                // turns that into 1.0.
                if(iscontain){
                    drawvalue.add(containvalue);
                    if(max<Double.parseDouble(containvalue)){
                        max = Double.parseDouble(containvalue);
                    }
                }else{
                    drawvalue.add("0");
                }
            }
            // Each type draws into its own block. The style passed is 20 for all three, which sets
            // the same line color.
            switch(type){
                case 20:
                    drawViewNew(order_view, drawkey, drawvalue,max,20);
                    break;
                case 21:
                    drawViewNew(visit_view, drawkey, drawvalue,max,20);
                    break;
                case 22:
                    drawViewNew(amount_view, drawkey, drawvalue,max,20);
                    break;
                default:
                    break;
            }
            
        }catch(Exception e){
            e.printStackTrace();
            dailyNull(type);
            Toast.makeText(SaleActivity.this,getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 根据解析的json数组，将数据绑定到y轴
     * @param drawvalue
     * @param jsonObject 解析的json
     * @param type 柱状图的样式（20：代表订单，21：代表访问量 22：代表金额）
     * @param date
     * @param max
     * @return
     * @throws JSONException
     */
    private Double addDrawValue(ArrayList<String> drawvalue,JSONObject jsonObject,int type,Date date,Double max) throws JSONException{
        String containvalue = "";
        boolean iscontain = false;
        
        switch(type){
            case 20:
            case 22:
                JSONArray orderjsonarray = jsonObject.getJSONArray(Contents.HttpResultKey.orderList);
                
                for(int j=0;j<orderjsonarray.length();j++)
                {
                    JSONObject itemjson = orderjsonarray.getJSONObject(j);
                    String orderdate = itemjson.getString(Contents.HttpResultKey.day);
                    Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
                    // Compares whole Date objects, so date must be parsed from the same day
                    // pattern as the entries for a match to happen.
                    if(date.equals(objorderdate)){
                        iscontain = true;
                        if (type == 20)
                        {
                            containvalue = String.valueOf(itemjson.getInt(Contents.HttpResultKey.orders));
                        }
                        else if (type == 22)
                        {
                            containvalue = String.valueOf(itemjson.getDouble(Contents.HttpResultKey.amount));
                        }
                        break;
                    }
                }
                break;
            case 21:
                JSONArray jsonarray = jsonObject.getJSONArray(Contents.HttpResultKey.dayvisits);
                
                for(int j=0;j<jsonarray.length();j++)
                {
                    JSONObject itemjson = jsonarray.getJSONObject(j);
                    String clickdate = itemjson.getString(Contents.HttpResultKey.clickdate);
                    Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
                    if(date.equals(clickd)){
                        iscontain = true;
                        containvalue = String.valueOf(itemjson.getInt(Contents.HttpResultKey.clicks));
                        break;
                    }
                }
                break;
            
            default:
                break;
        }
        if(iscontain){
            drawvalue.add(containvalue);
            if(max<Double.parseDouble(containvalue)){
                max = Double.parseDouble(containvalue);
            }
        }else{
            drawvalue.add("0");
        }
        return max;
    }
    /**
     * Reads a reply keyed by date string: the keys except COUNT are sorted into listkey and
     * listvalue. Seven days, oldest first, go to the bar chart in the visit block.
     */
    private void dailyVisit(JSONObject jsonObject){
        jsonPeoper = jsonObject;
        
        ArrayList<String> listkey = new ArrayList<String>() ;
        ArrayList<String> listvalue = new ArrayList<String>();
        ArrayList<String> drawkey = new ArrayList<String>() ;
        ArrayList<String> drawvalue = new ArrayList<String>();
        
        ArrayList<String> list=new ArrayList<String>();
        Iterator<String> iterator = jsonPeoper.keys();
        while(iterator.hasNext()){
              list.add(iterator.next());
        }
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++)
        {
            String key = list.get(i);
            if (key != null && !key.equals(Contents.HttpResultKey.COUNT)) {
                listkey.add(key);
                try {
                    listvalue.add(jsonObject.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Date now = new Date();
            Double max = 0.0;
            for(int i=6;i>=0;i--){
                Date yesterday = new Date(now.getTime()-(1000*60*60*24)*i);
                String temp = MUtil.getStringDate(yesterday.getTime());
                drawkey.add(temp);
                // Checks whether the date string appears anywhere in the JSON text before reading
                // it as a key. If the text matches but there is no such key, getString throws, and
                // the catch below skips drawing.
                if(jsonObject.toString().contains(temp)){
                    drawvalue.add(jsonObject.getString(temp));
                    if(max<Double.parseDouble(jsonObject.getString(temp))){
                        max = Double.parseDouble(jsonObject.getString(temp));
                    }
                }else{
                    drawvalue.add("0");
                }
            }
            drawView(visit_view, drawkey, drawvalue,max);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Hides the item panel of the given chart block and leaves item_view pointing at it.
     */
    private void invisiableView(LinearLayout v){
        item_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_item);
        item_view.setVisibility(View.GONE);
    }
    
    /**
     * 画柱状图
     * @param v 控件
     * @param key 日期
     * @param value 数值
     * @param max 最大值
     * 
     */
    private void drawView(LinearLayout v,ArrayList<String> key,ArrayList<String> value,Double max){
        try{
            int valuesize = value.size();
            item_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_item);
            item_view.setVisibility(View.VISIBLE);
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text1);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date1);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image1);
            //设置柱状图的高度（设置柱子和数字的总高度）
            int height = (int) ((double) v.getHeight() * 0.52);
            String drawvalue;
            if(valuesize>=1){
                drawvalue=value.get(0);
            }else{
                drawvalue="0";
            }
            text_view.setText(drawvalue);
            date_view.setText(key.get(0).substring(5));
            // Any bar below the maximum gets the description color, so only the tallest bar keeps
            // the color set in the layout.
            if(Double.parseDouble(drawvalue)!=max){
                image_view.setBackgroundResource(R.color.default_text_description);
            }
            int h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            ViewGroup.LayoutParams p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
            
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text2);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date2);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image2);
            if(valuesize>=2){
                drawvalue=value.get(1);
            }else{
                drawvalue="0";
            }
            text_view.setText(drawvalue);
            date_view.setText(key.get(1).substring(5));
            if(Double.parseDouble(drawvalue)!=max){
                image_view.setBackgroundResource(R.color.default_text_description);
            }
            h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
            
            
            
            if(valuesize>=3){
                drawvalue=value.get(2);
            }else{
                drawvalue="0";
            }
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text3);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date3);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image3);
            text_view.setText(drawvalue);
            date_view.setText(key.get(2).substring(5));
            if(Double.parseDouble(drawvalue)!=max){
                image_view.setBackgroundResource(R.color.default_text_description);
            }
            h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
            
            
            if(valuesize>=4){
                drawvalue=value.get(3);
            }else{
                drawvalue="0";
            }
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text4);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date4);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image4);
            text_view.setText(drawvalue);
            date_view.setText(key.get(3).substring(5));
            if(Double.parseDouble(drawvalue)!=max){
                image_view.setBackgroundResource(R.color.default_text_description);
            }
            h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
            
            if(valuesize>=5){
                drawvalue=value.get(4);
            }else{
                drawvalue="0";
            }
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text5);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date5);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image5);
            text_view.setText(drawvalue);
            date_view.setText(key.get(4).substring(5));
            if(Double.parseDouble(drawvalue)!=max){
                image_view.setBackgroundResource(R.color.default_text_description);
            }
            h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
            
            if(valuesize>=6){
                drawvalue=value.get(5);
            }else{
                drawvalue="0";
            }
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text6);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date6);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image6);
            text_view.setText(drawvalue);
            date_view.setText(key.get(5).substring(5));
            if(Double.parseDouble(drawvalue)!=max){
                image_view.setBackgroundResource(R.color.default_text_description);
            }
            h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
            
            // The seventh slot sets its text and height the same way but does not apply the
            // description color.
            if(valuesize>=7){
                drawvalue=value.get(6);
            }else{
                drawvalue="0";
            }
            text_view = (TextView)item_view.findViewById(R.id.ll_my_sales_text7);
            date_view = (TextView)item_view.findViewById(R.id.ll_my_sales_date7);
            image_view = (TextView)item_view.findViewById(R.id.ll_my_sales_image7);
            text_view.setText(drawvalue);
            date_view.setText(key.get(6).substring(5));
            h = (int) ((double) height*Double.parseDouble(drawvalue)/max);
            p = image_view.getLayoutParams(); 
            p.height = h;
            image_view.setLayoutParams(p);
            image_view.setVisibility(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the detail screen with the stored order reply, its title and type 20. If no order
     * reply has succeeded yet, it shows a "no record" toast instead.
     */
    private OnClickListener orderListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId()) {
            case R.id.ll_my_sales_detail:
                Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
                if(jsonOrder==null){
                    Toast.makeText(SaleActivity.this,getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
                }else
                {
                    intent.putExtra("title",getString(R.string.SaleActivity_order_title));
                    intent.putExtra("data",jsonOrder.toString());
                    intent.putExtra("type",20);
                    startActivity(intent);
                }
                break;
            }
            
        }
    };
    /**
     * Same as the order link, but with the stored amount reply and type 22.
     */
    private OnClickListener amountListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId()) {
            case R.id.ll_my_sales_detail:
                if(jsonMoney==null){
                    Toast.makeText(SaleActivity.this,getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
                }else
                {
                    Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
                    intent.putExtra("title",getString(R.string.SaleActivity_amount_title));
                    intent.putExtra("data",jsonMoney.toString());
                    intent.putExtra("type",22);
                    startActivity(intent);
                }
                break;
            }
        }
    };
    /**
     * Same as the order link, but with the stored visit reply and type 21.
     */
    private OnClickListener visitListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId()) {
            case R.id.ll_my_sales_detail:
                if(jsonPeoper==null){
                    Toast.makeText(SaleActivity.this,getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
                }else
                {
                    Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
                    intent.putExtra("title",getString(R.string.SaleActivity_visit_title));
                    intent.putExtra("data",jsonPeoper.toString());
                    intent.putExtra("type",21);
                    startActivity(intent);
                }
                break;
            }
        }
    };
    
    /**
     * 销售订单（my data）
     * @param salesJson
     */
    private void GetSalesOrderForNew(JSONObject salesJson)
    {
        Log.i("demo_user", "SALES_JSON="+salesJson.toString());
        LinearLayout allTop100 = (LinearLayout) findViewById(R.id.ll_click_top100);
        allTop100.setOnClickListener(new Top100ClickListener());
        ll_sales_order.setOnClickListener(new Top100ClickListener());
        
        try
        {
            String strMyRate = salesJson.getString(Contents.HttpResultKey.myorderrate);
            String strMyorder = salesJson.getString(Contents.HttpResultKey.myorder);
            Log.i("demo_user", "strMyRate="+strMyRate);
            tv_top100.setText(strMyorder);
            
            String myrate;
            // The rate may arrive with or without a percent sign. For example, "12.5 %" becomes
            // "12.5" and is shown after the rank prefix as "12.5%".
            if (strMyRate.contains("%")) {
                int posi = strMyRate.indexOf("%");
                myrate = strMyRate.substring(0, posi).trim();
            } else {
                myrate = strMyRate.trim();
            }
            String strs = getString(R.string.layout_activitysale_rankbegin) + myrate+"%";
            tvProfit.setText(strs);
        }
        catch (JSONException e)
        {
           
            Log.i(TAG,"json parse error="+e.getMessage());
            e.printStackTrace();
        }
        
        
    }
    
    @Override
    protected void onDestroy()
    {
        // Shuts the pool first so no new task starts. Tasks already running still finish and post
        // to the handler.
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.shutdown();
            threadPool = null;
        }
        
        // Drops the backgrounds of every known title bar child before the bar is emptied. Ids that
        // are not in this layout return null, and destroyView ignores them.
        destroyView(Top.findViewById(R.id.img_top_back_back));
        destroyView(Top.findViewById(R.id.img_top_back_logo));
        destroyView(Top.findViewById(R.id.img_top_menu_logo));
        destroyView(Top.findViewById(R.id.et_search_text));
        destroyView(Top.findViewById(R.id.img_search_clear));
        destroyView(Top.findViewById(R.id.img_top_share));
        destroyView(Top.findViewById(R.id.img_top_add));
        destroyView(Top.findViewById(R.id.img_top_preview));
        destroyView(Top.findViewById(R.id.img_top_find));
        Top.removeAllViews();
        Top.removeAllViewsInLayout();
        destroyView(ll_sales_order);
        
        destroyView(order_view.findViewById(R.id.ll_my_sales_item));
        destroyView(amount_view.findViewById(R.id.ll_my_sales_item));
        destroyView(visit_view.findViewById(R.id.ll_my_sales_item));
        // Runs after the chart panels are released and before the base class teardown.
        getResources().flushLayoutCache();
        
        super.onDestroy();
    }
    
    /**
     * Detaches a view's background drawable and clears it. Views with no background, or a null
     * view, are left alone, and any exception is only printed.
     */
    private void destroyView(View v){
        if(v != null){
            try{
                Drawable d = v.getBackground();
                if(d!=null){
                    // Removing the callback stops the drawable from holding a reference back to
                    // the view.
                    d.setCallback(null);
                    v.destroyDrawingCache();
                    v.setBackgroundDrawable(null);
                    v.setBackgroundResource(0);
                    System.gc();
                }
                
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the sales order list with no extras; it is used for both the top-100 row and the
     * sales-order text.
     */
    class Top100ClickListener implements OnClickListener{
        
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(SaleActivity.this,SalesOrderActivity.class);
            startActivity(intent);
            
        }
        
    }
}
