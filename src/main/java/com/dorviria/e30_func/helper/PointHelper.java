/*
 * Computes screen geometry: a square face area centred horizontally from the screen size, and a
 * ring of 64 integer points around a given centre built from polar coordinates.
 */
package com.dorviria.e30_func.helper;

import android.graphics.Point;
import android.graphics.Rect;

import com.dorviria.scan.utils.MUIUtils;

import java.util.ArrayList;
import java.util.List;

public class PointHelper {

    public static Rect getFaceRect() {
        int UI_FACE_X = MUIUtils.getScreenWidth()/6;
        // The top edge is half the screen height minus a sixth of the width, and abs keeps it
        // non-negative on wide screens. For 1080x1920 this gives x 180, y 780 and side 720, so the
        // rect is (180, 780, 900, 1500).
        int UI_FACE_Y = Math.abs(MUIUtils.getScreenHeight()/2 - MUIUtils.getScreenWidth()/6);
        int UI_FACE_WIDTH = MUIUtils.getScreenWidth() - UI_FACE_X * 2;
        int UI_FACE_HEIGHT = UI_FACE_WIDTH;
        Rect faceRect = new Rect(UI_FACE_X, UI_FACE_Y, UI_FACE_X + UI_FACE_WIDTH, UI_FACE_Y + UI_FACE_HEIGHT);
        return faceRect;
    }

    private final static int POINTS_COUNT = 64;

    public static List<Point> generatePoints(int cx, int cy, double radius) {
        List<Point> points = new ArrayList<Point>(POINTS_COUNT);
        // The first point sits at -45 degrees, and each later one is 2π/64 further on.
        double angel = 0 - Math.PI / 4;
        double step = Math.PI * 2 / POINTS_COUNT;
        for (int i = 0; i < POINTS_COUNT; i++) {
            Point p = PolarToRect(radius, angel + step * i);
            p.set(p.x + cx, p.y + cy);
            points.add(p);
        }
        return points;
    }


    /**
     * 根据极坐标计算直角坐标
     *
     * @param radius 极坐标半径
     * @param angel  极坐标角度（弧度）
     * @return 直角坐标
     */
    public static Point PolarToRect(double radius, double angel) {
        // The int casts truncate toward zero, so small radii can collapse nearby points together.
        int x = (int) (radius * Math.cos(angel));
        int y = (int) (radius * Math.sin(angel));
        return new Point(x, y);
    }
}
