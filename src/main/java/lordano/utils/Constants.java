/*
 * Holds shared Swing settings (colours, fonts, borders, margins), numeric tolerances, Greek-letter
 * strings and a confidence-level table, all as static members set up when the class loads.
 * checkString uses the parallel unicode_char and unicode_char_map arrays to turn each non-ASCII
 * character into an ASCII name. getBorder and geTitledBorder build gray line borders, with or
 * without a title.
 */
package lordano.utils;

import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.FontUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class Constants {
      public static final int TITLE_BORDER = 1;
      public static final int LINE_BORDER = 2;
      public static Border defaultBorder = null;
      /**
       * defaultBorder is declared first and starts as null, so this test always takes the first
       * branch. It stores the border of a fresh JTextField in defaultBorder and also returns it,
       * so both fields end up holding the same border. Moving defaultBorder below this line would
       * change the static initialisation order.
       */
      public static final Border NO_BORDER = Constants.defaultBorder == null
          ? Constants.defaultBorder = (new JTextField()).getBorder()
          : Constants.defaultBorder;
      public static final Border ERROR_BORDER =
         BorderFactory.createLineBorder(Color.red);

      public static Color buttons_color = new Color(172,172,213);
      public static Color panel_color = Color.lightGray;
      public static Color error_color = Color.red;
      public static Color label_color = Color.black;
      public static Color HilightBackground = Color.yellow;

      public static Font buttons_font =  new Font("SansSerif", Font.BOLD, 11);
      public static final Insets MENU_MARGIN = new Insets(2,6,2,6);

      /**
       * Gives "icons" plus the platform separator; as a relative path it is resolved against the
       * working directory.
       */
      public static String icons_directory = new StringBuffer("icons").append(File.separator).toString();

      public static Font title_font = new Font("SansSerif", Font.BOLD, 12);
      public static Font list_font = new Font("SansSerif", Font.PLAIN, 12);
      public static Font true_font = new Font("Lucida Sans Unicode", Font.BOLD | Font.ITALIC, 12);

      /**
       * Read once, when the class loads, from the look-and-feel defaults in effect at that time,
       * so a look and feel installed later does not change it.
       */
      public static Font lf_control_font = FontUtils.getControlFont(UIManager.getLookAndFeelDefaults(),FontSizeHints.DEFAULT);

      public final static int prec = 15;
      /**
       * DIFF is 10^-7.5 (about 3.16e-8) and MAX_CONSTRAINT is its reciprocal (about 3.16e7); MIN
       * follows prec, so 10^-15.
       */
      public final static double DIFF = Math.pow(10.0,-7.5);
      public final static double MIN = Math.pow(10.0,-prec);
      public final static double MAX_CONSTRAINT = Math.pow(10.0,7.5);
      public final static String Delta = "\u0394";
      public final static String Psi = "\u03A8";
      public final static String psi = "\u03C8";
      public final static String lambda = "\u03BB";
      public final static String sigma = "\u03C3";
      public final static String phi = "\u03C6";
      public final static String theta = "\u03B8";
      public final static String pi = "\u03C0";
      public final static String alpha = "\u03b1";
      public final static String beta = "\u03b2";
      public final static String gamma = "\u03b3";
      public final static String part_deriv = "\u2202";

      /**
       * Parallel to unicode_char_map: entry i here is replaced by entry i there, so both arrays
       * must keep the same order and length (12).
       */
      public static final String[] unicode_char =
            {Delta,Psi,psi,lambda,sigma,phi,theta,pi,alpha,beta,gamma,part_deriv};

      public static final String[] unicode_char_map =
         {"Delta","Psi","Psi","lambda","sigma","phi","theta","Pi",
              "alpha","beta","gamma","d"};

      /**
       * Linear search for an exact match in unicode_char. Unknown input is returned unchanged, so
       * the result is never null for non-null input.
       */
      private static String findMatchConversion(String uniString) {
         String ret_v = null;
         for(int i=0; i < unicode_char.length; i++) {
            if (unicode_char[i].equals(uniString)) {
               ret_v = unicode_char_map[i];
               break;
            }
         }
         if (ret_v == null) ret_v = uniString;
         return ret_v;
      }

      public static String checkString(String test) {
         StringBuffer sb = new StringBuffer(test.length());
         for(int i=0; i < test.length(); i++) {
            if (Character.UnicodeBlock.of( test.charAt(i)) !=
                 Character.UnicodeBlock.BASIC_LATIN) {
               sb.append(findMatchConversion(String.valueOf(test.charAt(i))));
            }
            else
               sb.append(test.charAt(i));
         }
         return sb.toString();
      }

      /** Initialization messages codes */
      public static final int ERROR_MESSAGE = 0;
      public static final int WARNING_MESSAGE = 1;
      public static final int INFO_MESSAGE = 3;

      public static final int UNIFORM = 0;
      public static final int NORMAL  = 1;
      // Confidence levels
      // 68.3,90,95.4,99,99.73

      public static final double Chi_CL[][]={{1.0,1.516,1.878,2.172,2.427,2.650},
            {1.645,2.147,2.500,2.789,3.039,3.255},
            {2.000,2.484,2.832,3.114,3.361,3.577},
            {2.575,3.035,3.360,3.647,3.886,4.0987},
            {3.000,3.435,3.768,4.037,4.266,4.483}};

      /**
       * Label i describes row i of Chi_CL; there are five labels and five rows.
       */
      public static final String Chi_CL_Label[] =
      {"\u03C3 (68.3%) level","90% level","2 \u03C3 (95.4% level)","99% level","3 \u03C3 (99.73% level)"};

      /**
       * Only TITLE_BORDER gives a titled border in title_font. Any other type, including
       * LINE_BORDER, gives a plain gray line and ignores title.
       */
      public static Border getBorder(int type, String title) {
         Border ret_v;
         if (type == TITLE_BORDER) {
            ret_v = new TitledBorder(BorderFactory.createLineBorder(Color.gray),title,
               TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,title_font, Color.black);
         } else ret_v = BorderFactory.createLineBorder(Color.gray);
         return ret_v;
      }
      /**
       * Same as the titled case of getBorder, but the caller chooses the font.
       */
      public static Border geTitledBorder(String title,  Font fnt) {
         Border ret_v = new TitledBorder(BorderFactory.createLineBorder(Color.gray),title,
            TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,fnt, Color.black);
          return ret_v;
      }


}
