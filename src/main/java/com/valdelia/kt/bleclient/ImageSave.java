package com.valdelia.kt.bleclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 클래스 내부에 미리 이미지들을 비트맵으로 생성해두고 변형된 이미지 Image 객체로 static 리턴한다...
 *
 * 화면비율에 따라서 Activity에서 draw할 이미지를 바로 사용가능하게....
 * 미리 생성해 두었다가 화면비율에 따라서 변경해서 보내줌...
 * Activity 실행주기시 한번만 init()를 하면 static으로 화면구성시 바로 사용할수있게!
 */

public class ImageSave {
    /**
     * These fields stay null until init runs. After recycleAll they hold recycled bitmaps, which
     * fail when drawn until init is called again.
     */
    public static Bitmap logo;
    public static Bitmap vol_down;
    public static Bitmap vol_up;
    public static Bitmap keyboard;
    public static Bitmap setting;
    public static Bitmap seekbar_dot;
    public static Bitmap back;
    public static Bitmap home;
    public static Bitmap keystone;
    public static Bitmap vol_up_focus;
    public static Bitmap vol_down_focus;
    public static Bitmap keyboard_focus;
    public static Bitmap back_focus;
    public static Bitmap home_focus;
    public static Bitmap keystone_focus;
    public static Bitmap setting_focus;
    /**
     * Holds the Context given to init for as long as the class stays loaded. Only the private init
     * reads it.
     */
    private static Context context;
    /**
     * Width and height stay 0 until init. getWidth and getHeight return these raw screen sizes,
     * not icon sizes.
     */
    private static int width = 0;
    private static int height = 0;

    /**
     * init를 통해 한번을 세팅해놓고 static으로 접근하자
     *
     * @param c1 리소스를 읽을 Context
     * @param width_screen 화면 가로 크기
     * @param height_screen 화면 세로 크기
     */
    public static void init(Context c1, int width_screen, int height_screen) {
        // Width and height must be set before init() runs, since every bitmap size is derived from
        // them.
        context = c1;
        width = width_screen;
        height = height_screen;
        init();
    }


    /**
     * 비율에 따라서 bitmap을 변형해 두고
     * 인스턴스 객체를 static으로 쉽게 불러 올수있도록
     */
    private static void init() {


        //logo
        Bitmap logo_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);

        // The logo is 73.75% of the screen width by 10% of the height, so 1080x1920 gives 796x192.
        // A size that truncates to 0 makes createScaledBitmap throw.
        logo = Bitmap.createScaledBitmap(logo_bitmap,  // 원본 비트맵
                (int) (width * 0.7375),        // 가로 사이즈
                (int) (height * 0.1),        // 세로 사이즈
                true);

        //vol_down 1:1
        Bitmap vol_down_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.vol_down);

        // Square icons are sized from the width alone, so they stay 1:1 on any aspect ratio. A
        // width of 1080 gives 162x162.
        vol_down = Bitmap.createScaledBitmap(vol_down_bitmap,  // 원본 비트맵
                (int) (width * 0.15),        // 가로 사이즈
                (int) (width * 0.15),        // 세로 사이즈
                true);


        //vol_down_focus 1:1
        Bitmap vol_down_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.vol_down_focus);

        // Same size as vol_down. Change the normal and focus sizes together.
        vol_down_focus = Bitmap.createScaledBitmap(vol_down_focus_bitmap,  // 원본 비트맵
                (int) (width * 0.15),        // 가로 사이즈
                (int) (width * 0.15),        // 세로 사이즈
                true);

        //vol_up 1:1
        Bitmap vol_up_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.vol_up);

        vol_up = Bitmap.createScaledBitmap(vol_up_bitmap,  // 원본 비트맵
                (int) (width * 0.15),        // 가로 사이즈
                (int) (width * 0.15),        // 세로 사이즈
                true);

        //vol_up_focus 1:1
        Bitmap vol_up_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.vol_up_focus);

        // Same size as vol_up. Change the normal and focus sizes together.
        vol_up_focus = Bitmap.createScaledBitmap(vol_up_focus_bitmap,  // 원본 비트맵
                (int) (width * 0.15),        // 가로 사이즈
                (int) (width * 0.15),        // 세로 사이즈
                true);

        //keyboard 1:1
        Bitmap keyboard_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.keyboard);

        // Keyboard icons take 20% of the width, so 1080 gives 216x216.
        keyboard = Bitmap.createScaledBitmap(keyboard_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);


        //keyboard_focus 1:1
        Bitmap keyboard_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.keyboard_focus);

        keyboard_focus = Bitmap.createScaledBitmap(keyboard_focus_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);

        //setting 3:4
        Bitmap setting_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.setting);

        // The width is three quarters of the height, calculated in double before truncation. A
        // width of 1080 gives 121 (from 121.5) by 162.
        setting = Bitmap.createScaledBitmap(setting_bitmap,  // 원본 비트맵
                (int) ((width * 0.15) * 3 / 4),        // 가로 사이즈
                (int) (width * 0.15),        // 세로 사이즈
                true);

        //setting_focus 3:4
        Bitmap setting_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.setting_focus);

        // Must stay equal to setting so both states occupy the same space.
        setting_focus = Bitmap.createScaledBitmap(setting_focus_bitmap,  // 원본 비트맵
                (int) ((width * 0.15) * 3 / 4),        // 가로 사이즈
                (int) (width * 0.15),        // 세로 사이즈
                true);

        //seekbar_dot 0.1:0.1
        Bitmap seekbar_dot_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.progress_dot);

        // Unlike the other squares, the seekbar dot is sized from the height. A height of 1920
        // gives 192x192.
        seekbar_dot = Bitmap.createScaledBitmap(seekbar_dot_bitmap,  // 원본 비트맵
                (int) (height * 0.1),        // 가로 사이즈
                (int) (height * 0.1),        // 세로 사이즈
                true);

        //back 1:1
        Bitmap back_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.back);

        // back, home, keystone and their focus versions all share the 20%-of-width square used by
        // keyboard.
        back = Bitmap.createScaledBitmap(back_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);

        //back_focus 1:1
        Bitmap back_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.back_focus);

        back_focus = Bitmap.createScaledBitmap(back_focus_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);

        //home 1:1
        Bitmap home_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.home);

        home = Bitmap.createScaledBitmap(home_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);

        //home_focus 1:1
        Bitmap home_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.home_focus);

        home_focus = Bitmap.createScaledBitmap(home_focus_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);

        //keystone 1:1
        Bitmap keystone_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.keystone);

        keystone = Bitmap.createScaledBitmap(keystone_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);

        //keystone_focus 1:1
        Bitmap keystone_focus_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.keystone_focus);

        keystone_focus = Bitmap.createScaledBitmap(keystone_focus_bitmap,  // 원본 비트맵
                (int) (width * 0.2),        // 가로 사이즈
                (int) (width * 0.2),        // 세로 사이즈
                true);
    }

    /**
     * Returns the width passed to init, or 0 before init.
     */
    public static int getWidth() {
        return width;
    }

    /**
     * Returns the height passed to init, or 0 before init.
     */
    public static int getHeight() {
        return height;
    }

    /**
     * Frees all sixteen cached bitmaps. Call it only after init, because the fields are null
     * before that, and call init again before drawing.
     */
    public static void recycleAll(){
        logo.recycle();
        vol_down.recycle();
        vol_down_focus.recycle();
        vol_up.recycle();
        vol_up_focus.recycle();
        keyboard.recycle();
        keyboard_focus.recycle();
        seekbar_dot.recycle();
        back.recycle();
        back_focus.recycle();
        home.recycle();
        home_focus.recycle();
        keystone.recycle();
        keystone_focus.recycle();
        setting.recycle();
        setting_focus.recycle();
    }
}
