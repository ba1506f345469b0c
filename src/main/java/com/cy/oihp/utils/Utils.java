/*
 * Holds static device and byte helpers. They check network and Bluetooth state and location
 * permission, convert dp to px, and compute XOR and additive byte checksums. Others find the
 * whole-year gap between two Calendars, format a millisecond gap as seconds, and show toasts. The
 * nested Compress class gzips and un-gzips streams and byte arrays, and compress and decompress
 * are what its byte-array wrappers run on.
 */
package com.cy.oihp.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
    public static boolean isNetworkConnected(Context ctx) {
        boolean result = false;
        // A null ConnectivityManager or no active network both count as not connected.
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean result = false;
        // Both an enabled adapter and STATE_ON are needed, so an adapter that is still turning on
        // or off reports false.
        if (adapter != null && adapter.isEnabled()
                && adapter.getState() == BluetoothAdapter.STATE_ON) {
            result = true;
        }
        return result;
    }

    public static int dip2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static byte getXor(byte[] datas) {
        // datas must hold at least one byte, or the read of datas[0] throws. The result is the XOR
        // of every byte, for example 0x01 ^ 0x03 ^ 0x04 = 0x06.
        byte temp = datas[0];
        for (int i = 1; i < datas.length; i++) {
            temp ^= datas[i];
        }
        return temp;
    }

    public static int toHex(byte value) {
        try {
            // The hex text is parsed as decimal, so a byte of 0x12 returns the int 12. A byte with
            // a hex letter, such as 0x1A, makes parseInt throw, and the method returns 0.
            String hexString = Integer
                    .toHexString(0xFF & value);
            if (hexString.length() == 1)
                hexString = "0" + hexString;
            return Integer.parseInt(hexString);
        } catch (Exception e) {
            return 0;
        }
    }


    public static String getDate(Calendar cal, Calendar cal1) {
        // Field-by-field difference, with borrowing. A negative day borrows one month and adds the
        // day count of the month before cal. A negative month borrows one year. Only the year
        // count is returned.
        int day = cal.get(Calendar.DAY_OF_MONTH) - cal1.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        String dataStr = "";
        if (day < 0) {
            month -= 1;
            // This moves the caller's cal back one month, so the Calendar passed in is changed
            // whenever a day borrow happens.
            cal.add(Calendar.MONTH, -1);
            day = day + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (month < 0) {
            month = (month + 12) % 12;
            year--;
        }
        dataStr = (year ) + "年" + month + "月" + day + "日";
        String s = "";
        // Zero or a negative year gap, such as cal earlier than cal1, both give "0".
        if (year>0  ){
            s = ""+year;
        }else {
            s = "0";
        }


        return s;
    }

    public static boolean BleCanBeUse(Context context) {
        /**新版本的处理方式**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager packageManager = context.getPackageManager();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void ShowToastMsg(Context context, String msg) {
        // Blank or null messages are dropped, so no empty toast appears.
        if (StringUtils.isNotEmptyWithTrim(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * @param ctx      Context
     * @param str      显示的字串
     * @param duration Toast显示的时间长短 单位:毫秒
     */
    public static void showToast(Context ctx, final String str, int duration) {
        // Re-shows the same toast every 3000 ms starting at once, so the message stays up beyond
        // LENGTH_LONG. A second timer cancels the toast, the repeating timer and itself after
        // duration ms.
        final Toast toastStart = Toast.makeText(ctx, str, Toast.LENGTH_LONG);
        final Timer timerStart = new Timer();
        //计时器只能用一次
        TimerTask taskStart = new TimerTask() {
            @Override
            public void run() {
                toastStart.show();
            }
        };
        //每3秒toast显示一次
        timerStart.schedule(taskStart, 0, 3000);

        final Timer timerStop = new Timer();
        TimerTask taskStop = new TimerTask() {
            @Override
            public void run() {
                toastStart.cancel();
                timerStart.cancel();
                timerStop.cancel();
            }
        };
        //duration毫秒后停止
        timerStop.schedule(taskStop, duration);
    }


    public static String getTimeDifference(long enterTime, long exitTime) {
        long hour, min, sec;
        //毫秒ms
        long diff = exitTime - enterTime;

        // Integer division truncates: 2500 ms gives 2 seconds, and so "2秒".
        sec = diff / 1000;
        hour = sec / 3600;
        min = sec / 60;

        String s;
        // A gap of zero seconds or a negative one, such as 800 ms or an exit before the enter
        // time, is shown as "1秒".
        if (sec != 0 && sec >= 0) {
            s = new StringBuilder().append(sec).append("秒").toString();
        } else {
            s = "1秒";
        }
        return s;
    }


    public static byte CalcSum(byte[] a) {

        // The sum wraps modulo 256 in a byte, so {0x80, 0x80} sums to 0.
        byte sum = 0;
        for (int i = 0; i < a.length; i++)
            sum = (byte) (sum + a[i]);

        return sum;
    }


    public static byte CalcSums(byte[] a, byte len) {

        byte sum = 0;
        // Sums a[2] through a[len - 2], skipping the first two bytes and the last. With len 6 that
        // is indices 2, 3 and 4. The byte counter keeps len within 127.
        for (byte i = 2; i < len - 1; i++)
            sum = (byte) (sum + a[i]);

        return sum;
    }


    public static int Byte2Int(byte value) {
        // Gives the unsigned value 0 to 255, so a byte of -1 gives 255.
        return value & 0xff;
    }

    /**
     * Gzips data through a 400-byte copy buffer. The byte-array methods wrap the stream methods
     * around in-memory streams.
     */
    public static class Compress {
        /**
         * 缓冲区长度
         */
        private static final int BUFFER_LENGTH = 400;

        /**
         * 压缩数组的最小长度
         */
        public static final int BYTE_MIN_LENGTH = 50;

        /**
         * 使用gzip进行压缩
         */
        public static void compress(InputStream is, OutputStream os) throws Exception {
            GZIPOutputStream gos = new GZIPOutputStream(os);
            int count;
            byte data[] = new byte[BUFFER_LENGTH];
            // Copies in chunks of up to BUFFER_LENGTH until read returns -1 at end of input.
            while ((count = is.read(data, 0, BUFFER_LENGTH)) != -1) {
                gos.write(data, 0, count);
            }
            // finish writes the gzip trailer. close then also closes os, so the caller can't write
            // more to it.
            gos.finish();
            gos.flush();
            gos.close();
        }

        /**
         * 使用gzip进行解压缩
         */
        public static void decompress(InputStream is, OutputStream os) throws Exception {
            // The constructor reads the gzip header at once, so input that isn't gzip throws here,
            // before the loop.
            GZIPInputStream gis = new GZIPInputStream(is);
            int count;
            byte data[] = new byte[BUFFER_LENGTH];
            try {
                while ((count = gis.read(data, 0, BUFFER_LENGTH)) != -1) {
                    os.write(data, 0, count);
                }
            } finally {
                // Closing gis also closes is, even when a read fails, while os stays open for the
                // caller.
                gis.close();
            }
        }

        /**
         * 以byte数组压缩
         */
        public static byte[] byteCompress(byte[] data) throws Exception {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compress(bais, baos);
            // Taken after compress returns, once finish has written the full trailer into baos.
            byte[] output = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();
            return output;
        }

        /**
         * 以byte数组解压缩
         */
        public static byte[] byteDecompress(byte[] data) throws Exception {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            decompress(bais, baos);
            // The returned array is new, and the caller's input array is left as it was.
            data = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();
            return data;
        }

        /**
         * 标识没有更新信息
         */
        public static final byte FLAG_NO_UPDATE_INFO = 3;
        /**
         * 标识是utf8字符串经过压缩转换
         */
        public static final byte FLAG_UTF8_STRING_COMPRESSED_BYTEARRAY = 2;
        /**
         * 标识是gbk字符串未经压缩转换
         */
        public static final byte FLAG_GBK_STRING_UNCOMPRESSED_BYTEARRAY = 0;
        /**
         * 标识是gbk字符串经过压缩转换
         */
        public static final byte FLAG_GBK_STRING_COMPRESSED_BYTEARRAY = 1;
    }
}
