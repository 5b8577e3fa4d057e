/*
 * Stand-in art for the back-end stand-in (not the real theme or campaign art): each image that BackendStub serves
 * under /img/ is one plain shape in its own colour, at the size the wall shows it (720-px-wide reference), with a
 * word where a button shows nothing but its image. Masks stay clear; a pressed ("_at") image is a darker "_nm" one.
 */
package com.torrobex.stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInArt {

    /** Shapes: rect, round (rounded), bar (rounded, word on the left, the right left free for digits), oval,
     *  < > ^ v (arrows), text (the word alone, in the colour), clear. */
    private static final Object[][] ART = {
        // name, width, height, colour, shape, word
        {"header_ddad_logo.png", 44, 44, 0xFFFFC107, "oval", "DD"},
        {"badge_count.png", 25, 25, 0xFFE53935, "oval", null},
        {"header_exit_nm.png", 80, 80, 0xFFE53935, "round", "Close"},
        {"arrow_left.png", 26, 60, 0xFFFFFFFF, "<", null},
        {"arrow_right.png", 26, 60, 0xFFFFFFFF, ">", null},
        {"effect_arrow_left.png", 120, 80, 0xFFFFB300, "round", "Claim"},
        {"effect_arrow_right.png", 100, 100, 0xFFFFB300, "round", "Start"},
        {"page_home_nm.png", 24, 24, 0xFF757575, "round", null},
        {"page_home_at.png", 24, 24, 0xFFFFFFFF, "round", null},
        {"page_circle_nm.png", 24, 24, 0xFF757575, "oval", null},
        {"page_circle_at.png", 24, 24, 0xFFFFFFFF, "oval", null},
        {"bg_mask.9.png", 636, 1054, 0, "clear", null},
        {"aff_mask.9.png", 636, 100, 0, "clear", null},
        {"unclaimed_layer_mask.png", 636, 184, 0, "clear", null},
        {"welcome_main_top.jpg", 636, 876, 0xFF00796B, "rect", null},
        {"main_unclaimed_top.jpg", 636, 876, 0xFF4A148C, "rect", null},
        {"main_normal_top.jpg", 636, 876, 0xFF1A237E, "rect", null},
        {"main_down.jpg", 636, 184, 0xFF263238, "rect", null},
        {"btn_gift_nm.png", 120, 160, 0xFFEF6C00, "round", "Store"},
        {"btn_mp_nm.png", 120, 160, 0xFF2E7D32, "round", "Points"},
        {"btn_ddad_com_nm.png", 180, 60, 0xFFC2185B, "round", "About"},
        {"btn_wellcome.jpg", 550, 116, 0xFFE65100, "round", null},
        {"swipe_left_effect.png", 268, 52, 0xFF212121, "text", "Swipe left"},
        {"btn_claimed_nm.png", 608, 78, 0xFFFFFFFF, "round", null},
        {"btn_claimed_at.png", 608, 78, 0xFFCCECFF, "round", null},
        {"unclaimed_item_border.png", 608, 124, 0xFF1565C0, "round", null},
        {"white_topnav.9.png", 636, 90, 0xFFFFFFFF, "rect", null},
        {"blue_top_nav.9.png", 636, 90, 0xFF1976D2, "rect", null},
        {"blue_background.9.png", 636, 964, 0xFF1976D2, "rect", null},
        {"white_background.9.png", 636, 964, 0xFFE0E0E0, "rect", null},
        {"item_background.png", 636, 150, 0xFFFFFFFF, "rect", null},
        {"btn_back_nm.png", 90, 90, 0xFF0D47A1, "round", "Back"},
        {"btn_back2_nm.png", 90, 90, 0xFF1976D2, "round", "Back"},
        {"product_list_load.png", 180, 180, 0xFFBDBDBD, "rect", null},
        {"product_page_load.jpg", 636, 460, 0xFFBDBDBD, "rect", null},
        {"music_list_load.jpg", 120, 120, 0xFFBDBDBD, "rect", null},
        {"music_page_load.jpg", 636, 636, 0xFF616161, "rect", null},
        {"list_ddad_logo.png", 52, 52, 0xFFFFC107, "oval", null},
        {"btn_list_back_nm.png", 20, 34, 0xFF9E9E9E, ">", null},
        {"btn_list_down.png", 34, 20, 0xFF9E9E9E, "v", null},
        {"btn_list_up.png", 34, 20, 0xFF179DEB, "^", null},
        {"btn_redeem_nm.png", 636, 124, 0xFFAD1457, "bar", "Redeem"},
        {"btn_out_of_stock.png", 636, 124, 0xFF9E9E9E, "bar", "Sold out"},
        {"btn_music_download_nm.png", 636, 124, 0xFF546E7A, "bar", "Downloaded"},
        {"btn_play_nm.png", 80, 80, 0xFF2E7D32, "oval", "Play"},
        {"btn_stop_nm.png", 80, 80, 0xFFC62828, "oval", "Stop"},
        {"music_control.9.png", 348, 12, 0xFF9E9E9E, "round", null},
        {"musi_ccontrol_circle.png", 48, 48, 0xFFFB8C00, "oval", null},
        {"dialog_border.9.png", 536, 400, 0xFF37474F, "round", null},
        {"mail_input_box_at.png", 476, 85, 0xFFFFFFFF, "round", null},
        {"download_blue.9.png", 476, 82, 0xFF29B6F6, "rect", null},
        {"download_white.9.png", 476, 12, 0xFFECEFF1, "rect", null},
        {"btn_ok_nm.png", 476, 82, 0xFF2E7D32, "round", "OK"},
        {"btn_login_later_nm.png", 476, 82, 0xFF2E7D32, "round", "OK"},
        {"btn_confirm_nm.png", 270, 82, 0xFF1565C0, "round", "Confirm"},
        {"btn_confirm_eCoupon_nm.png", 230, 82, 0xFF1565C0, "round", "Confirm"},
        {"btn_confirm_gray.png", 230, 82, 0xFFBDBDBD, "round", "Confirm"},
        {"btn_cancel_nm.png", 190, 82, 0xFF757575, "round", "Cancel"},
        {"btn_cancel_fb_nm.png", 230, 82, 0xFF757575, "round", "Cancel"},
        {"btn_music_keep_nm.png", 230, 82, 0xFF2E7D32, "round", "Stay"},
        {"btn_music_exit_nm.png", 230, 82, 0xFFC62828, "round", "Leave"},
        {"btn_yes_nm.png", 230, 82, 0xFF2E7D32, "round", "Yes"},
        {"btn_no_nm.png", 230, 82, 0xFFC62828, "round", "No"},
        {"btn_try_again_nm.png", 230, 82, 0xFFEF6C00, "round", "Retry"},
        {"btn_fb_s_nm.png", 270, 82, 0xFF3B5998, "round", "Share"},
        {"btn_line_s_nm.png", 270, 82, 0xFF00892E, "round", "Share"},
        {"btn_cpa_gp_nm.png", 270, 82, 0xFF2E7D32, "round", "Download"},
        {"btn_fb_login_nm.png", 476, 82, 0xFF3B5998, "round", "Login"},
        {"btn_fb_login_cancel_nm.png", 476, 82, 0xFF757575, "round", "Later"},
        {"btn_gp_nm.png", 636, 124, 0xFF2E7D32, "bar", "Download"},
        {"btn_cross_nm.png", 636, 124, 0xFF1565C0, "bar", "Download"},
        {"btn_line_nm.png", 636, 124, 0xFF00892E, "bar", "Share"},
        {"btn_ad_basic_nm.png", 636, 124, 0xFF2E7D32, "bar", "Install"},
        {"bar.png", 636, 124, 0xFF263238, "rect", null},
        {"ad_03.jpg", 636, 1054, 0xFF5D4037, "rect", "Home"},
    };

    /** Mid-dark colours that white text reads on, for the families and the campaign, store and ringtone images. */
    private static final int[] PALETTE = {
        0xFFD32F2F, 0xFFF57C00, 0xFF388E3C, 0xFF1976D2, 0xFF7B1FA2, 0xFF00796B,
        0xFFC2185B, 0xFF5D4037, 0xFF455A64, 0xFF0097A7, 0xFF689F38, 0xFFE64A19,
    };

    private static final String[] STORES = {"music", "game", "mos", "pizza", "85c", "kfc", "domino", "hd", "family", "hl", "711"};

    private static final Map<String, Object[]> SPECS = new HashMap<String, Object[]>();
    private static final Map<String, byte[]> CACHE = new HashMap<String, byte[]>();

    static {
        System.setProperty("java.awt.headless", "true");
        for (Object[] a : ART) SPECS.put((String) a[0], a);
        String[] digits = {"nb_", "blue_nb_", "red_nb_"};
        int[] digitColours = {0xFFFFFFFF, 0xFF1976D2, 0xFFD32F2F};
        for (int i = 0; i < digits.length; i++) {
            for (int d = 0; d <= 9; d++) put(digits[i] + d + ".png", 26, 36, digitColours[i], "text", String.valueOf(d));
        }
        put("nb_plus.png", 26, 36, 0xFFFFFFFF, "text", "+");
        put("blue_nb_plus.png", 26, 36, 0xFF1976D2, "text", "+");
        put("red_nb_minus.png", 26, 36, 0xFFD32F2F, "text", "-");
        // store icons sit on the blue store panel: no blue among them
        for (int i = 0; i < STORES.length; i++) put("btn_store_" + STORES[i] + "_nm.png", 154, 154, PALETTE[(i + 4) % PALETTE.length], "round", null);
        for (int i = 1; i <= 4; i++) put("game_icon_" + i + ".png", 90, 90, PALETTE[i], "round", null);
        // the e-coupon page's rows: their height is the image's own; each list's first lies under the page's menu bar
        for (int i = 0; i < 24; i++) {
            String name = (i / 8 + 1) + "_" + (i % 8 + 1);
            boolean install = name.equals("1_2") || name.equals("2_3") || name.equals("3_5");
            put(name + (install ? ".png" : ".jpg"), 636, i % 8 == 0 ? 260 : 160, PALETTE[i % PALETTE.length], "rect", install ? "Install" : "Deal " + name.replace('_', '-'));
        }
    }

    private static void put(String name, int width, int height, int colour, String shape, String word) {
        SPECS.put(name, new Object[] {name, width, height, colour, shape, word});
    }

    /** The PNG for an image name: a listed one, a pressed state of a listed one, or a campaign, store or ringtone image. */
    public static synchronized byte[] png(String name) throws IOException {
        byte[] data = CACHE.get(name);
        if (data == null) {
            data = draw(spec(name));
            CACHE.put(name, data);
        }
        return data;
    }

    private static Object[] spec(String name) {
        Object[] a = SPECS.get(name);
        if (a == null && name.endsWith("_at.png") && SPECS.containsKey(name.replace("_at.png", "_nm.png"))) {
            a = SPECS.get(name.replace("_at.png", "_nm.png")).clone();
            Color c = new Color((Integer) a[3], true);
            a[3] = new Color(c.getRed() * 7 / 10, c.getGreen() * 7 / 10, c.getBlue() * 7 / 10, c.getAlpha()).getRGB();
        }
        if (a != null) return a;
        // camp_<id>_…, prod_<id>_…, rt_<id>_…, ddchannel_<id>_…: one colour a campaign, product or ringtone, its icon another
        String digits = name.replaceAll("[^0-9]", "");
        int n = digits.length() > 0 ? Integer.parseInt(digits) : name.length();
        int colour = PALETTE[n % PALETTE.length];
        if (name.endsWith("_image.jpg")) {
            // BackendStub's social and cross-recommend campaigns (102, 103) have a page 806 high for the wallpaper
            int h = name.startsWith("camp_") ? (name.matches("camp_10[23]_image.jpg") ? 806 : 930)
                    : name.startsWith("prod_") ? 460 : name.startsWith("rt_") ? 636 : 1054;
            return new Object[] {name, 636, h, colour, "rect", name.startsWith("ddchannel_") ? "Channel" : null};
        }
        colour = PALETTE[(digits.length() > 0 ? n + PALETTE.length / 2 : n) % PALETTE.length];
        if (name.endsWith("_social.jpg")) return new Object[] {name, 636, 124, colour, "rect", null};
        int size = name.startsWith("prod_") ? 180 : name.startsWith("rt_") ? 120 : name.startsWith("ddchannel_") ? 100 : 90;
        return new Object[] {name, size, size, colour, "round", null};
    }

    private static byte[] draw(Object[] a) throws IOException {
        int w = (Integer) a[1];
        int h = (Integer) a[2];
        Color colour = new Color((Integer) a[3], true);
        String shape = (String) a[4];
        String word = (String) a[5];
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(colour);
        int r = Math.min(w, h) / 3;
        if (shape.equals("rect")) g.fillRect(0, 0, w, h);
        else if (shape.equals("round") || shape.equals("bar")) g.fillRoundRect(0, 0, w, h, r, r);
        else if (shape.equals("oval")) g.fillOval(0, 0, w, h);
        else if (shape.equals("<")) g.fillPolygon(new Polygon(new int[] {w, 0, w}, new int[] {0, h / 2, h}, 3));
        else if (shape.equals(">")) g.fillPolygon(new Polygon(new int[] {0, w, 0}, new int[] {0, h / 2, h}, 3));
        else if (shape.equals("^")) g.fillPolygon(new Polygon(new int[] {0, w / 2, w}, new int[] {h, 0, h}, 3));
        else if (shape.equals("v")) g.fillPolygon(new Polygon(new int[] {0, w / 2, w}, new int[] {0, h, 0}, 3));
        if (word != null) {
            boolean alone = shape.equals("text");
            if (!alone) {
                int light = colour.getRed() * 299 + colour.getGreen() * 587 + colour.getBlue() * 114;
                g.setColor(light > 150000 ? new Color(0xFF212121, true) : Color.WHITE);
            }
            // the largest size whose word fits: the whole image for a glyph, a third of its height (56 px at most) on a shape
            int room = shape.equals("bar") ? w / 2 : w * 85 / 100;
            int size = alone ? h : Math.max(Math.min(h * 2 / 5, 56), 10);
            Rectangle2D b;
            do {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
                b = g.getFont().createGlyphVector(g.getFontRenderContext(), word).getVisualBounds();
            } while ((b.getWidth() > room || b.getHeight() > (alone ? h * 8 / 10 : h / 3)) && size > 6);
            double x = shape.equals("bar") ? h / 2 : (w - b.getWidth()) / 2;
            g.drawString(word, (float) (x - b.getX()), (float) ((h - b.getHeight()) / 2 - b.getY()));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
