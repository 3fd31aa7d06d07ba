/*
 * Static helpers for angle calibration data. The table has 361 entries indexed by degree offset
 * and is saved one float per line in app-private storage. Debug dumps are appended to a
 * timestamped file on external storage. shift and unShift wrap angles between the 0 to 360 and
 * -180 to 180 ranges. regression and hasOutliers work on a slice of parallel arrays from begData
 * inclusive to endData exclusive, the same slice the DataSpec dumps print.
 */
package com.obvetro.hiker.comp;

import android.content.Context;
import android.os.Environment;

import com.obvetro.hiker.Hiker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalUtilities
{
    private static final String CAL_TABLE_FILE = "calibration.txt";

    /**
     * One slot per whole degree from -180 to 180 inclusive, as appendDebugCalTable prints: index 0
     * is -180, 180 is 0 and 360 is 180.
     */
    public static float[] getEmptyTable()
    {
        float calTable[] = new float[361];
        for (int i = 0; i < 361; i++)
        {
            calTable[i] = 0;
        }
        return calTable;
    }

    /**
     * A month, day, hour and minute prefix, so debug files made in different minutes get distinct
     * names ending in the calibration file name.
     */
    private static final SimpleDateFormat FILEDATE = new SimpleDateFormat(
            "MM_dd_HH_mm_");

    public static File getDebugFile()
    {
        // App data directory on external storage
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/com.obvetro.hiker/files/");
        dir.mkdirs();
        return new File(dir, FILEDATE.format(new Date())
                + CAL_TABLE_FILE);
    }

    /**
     * Each append method opens the file in append mode and closes it again, so successive calls
     * build up one file from getDebugFile. An IOException is logged instead of thrown. A Throwable
     * is followed by its stack frames, one indented line each.
     */
    public static void appendDebugMessage(File file, Object obj)
    {
        try
        {
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter debug = new PrintWriter(f);
            debug.println(obj);
            if (obj instanceof Throwable)
            {
                StackTraceElement[] elems = ((Throwable) obj).getStackTrace();
                for (StackTraceElement elem : elems)
                {
                    debug.println("    " + elem);
                }
            }
            debug.close();
        }
        catch (IOException e)
        {
            Hiker.logStackTrace(e);
        }
    }

    public static void appendDebugDataSpecs(
            File file,
            List<CalibrationServer.DataSpec> dataSpecs)
    {
        try
        {
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter debug = new PrintWriter(f);
            for (CalibrationServer.DataSpec dataSpec : dataSpecs)
            {
                // endData is exclusive, so this is the point count; the velocity span is printed
                // unsigned and rounded.
                int nPoints = dataSpec.endData - dataSpec.begData;
                float veloSpan = Math.abs(dataSpec.endVelo - dataSpec.begVelo);
                debug.println(dataSpec + " " + nPoints + " points in "
                        + Math.round(veloSpan) + " velo range");
            }
            debug.close();
        }
        catch (IOException e)
        {
            Hiker.logStackTrace(e);
        }
    }

    public static void appendDebugCalTable(File file, float[] calTable)
    {
        try
        {
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter debug = new PrintWriter(f);
            for (int i = 0; i < calTable.length; i++)
            {
                // Writes the offset in degrees, not the array index, beside each value.
                debug.println((i - 180) + "\t" + calTable[i]);
            }
            debug.close();
        }
        catch (IOException e)
        {
            Hiker.logStackTrace(e);
        }
    }

    public static void appendDebugScatter(
            File file,
            List<CalibrationServer.DataSpec> dataSpecs,
            float[] actual,
            float[] sensed)
    {
        DecimalFormat COMPACT = new DecimalFormat("0.00");
        try
        {
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter debug = new PrintWriter(f);
            for (CalibrationServer.DataSpec dataSpec : dataSpecs)
            {
                debug.println("");
                debug.println(dataSpec);
                debug.println("");
                // actual and sensed are read over the same slice, one pair per line with two
                // decimals.
                for (int i = dataSpec.begData; i < dataSpec.endData; i++)
                {
                    debug.println(COMPACT.format(actual[i]) + ", "
                            + COMPACT.format(sensed[i]));
                }
            }
            debug.close();
        }
        catch (IOException e)
        {
            Hiker.logStackTrace(e);
        }
    }

    public static boolean writeCalibrationTable(
            float[] calTable,
            Context context)
    {
        boolean success = false;
        try
        {
            // MODE_PRIVATE replaces any earlier table; values go one per line in array order, the
            // format readCalibrationTable parses back.
            FileOutputStream fos = context.openFileOutput(CAL_TABLE_FILE,
                    Context.MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(fos);
            for (float calValue : calTable)
            {
                writer.println(calValue);
            }
            writer.close();
            success = true;
        }
        catch (IOException e)
        {
            Hiker.logStackTrace("Error writing calibration file", e);
        }
        return success;
    }

    public static boolean readCalibrationTable(
            float[] calTable,
            Context context)
    {
        try
        {
            FileInputStream fis = context.openFileInput(CAL_TABLE_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    fis));
            String line;
            int index = 0;
            // Lines fill the caller's array from index 0 in file order; true is returned only
            // after the whole file is read.
            while ((line = reader.readLine()) != null)
            {
                calTable[index++] = Float.parseFloat(line);
            }
            reader.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            // This is a common case; don't make a lot of noise about it.
            // It just means that we haven't calibrated yet.
            return false;
        }
        catch (IOException e)
        {
            Hiker.logStackTrace("Error reading calibration file", e);
            return false;
        }
    }

    /**
     * Moves a value into (0, 360] by adding or subtracting 360 once, which covers inputs in (-360,
     * 720]. Examples: -90 becomes 270, 0 becomes 360 and 370 becomes 10.
     */
    public static float shift(float value)
    {
        if (value <= 0)
        {
            value += 360.0f;
        }
        if (value > 360.0f)
        {
            value -= 360.0f;
        }
        return value;
    }

    /**
     * Wraps into (-180, 180]: 270 becomes -90, -180 becomes 180 and 180 stays as it is.
     */
    public static float unShift(float value)
    {
        if (value > 180.0f)
        {
            value -= 360.0f;
        }
        if (value <= -180.0f)
        {
            value += 360.0f;
        }
        return value;
    }

    public static boolean between(float min, float mid, float max)
    {
        // Both bounds are exclusive, so between(1, 1, 2) is false.
        return ((min < mid) && (mid < max));
    }

    public static float[] regression(float[] xVal, float[] yVal, int begData,
            int endData)
    {
        float slope = 1.0f;
        float intercept = 0.0f;

        float dataRange = endData - begData;
        float xTot = 0.0f;
        float yTot = 0.0f;
        float xxS = 0.0f;
        float xyS = 0.0f;
        for (int i = begData; i < endData; i++)
        {
            xTot += xVal[i];
            yTot += yVal[i];
            xyS += xVal[i] * yVal[i];
            xxS += xVal[i] * xVal[i];
        }
        // Ordinary least squares over the slice; the result array is {intercept, slope}. Example:
        // x {0,1,2} and y {1,3,5} give sums 3 and 9, an xy sum of 13 and an xx sum of 5. That
        // makes the slope (39 - 27) / (15 - 9) = 2 and the intercept (9 - 6) / 3 = 1.
        slope = (dataRange * xyS - xTot * yTot)
                / (dataRange * xxS - xTot * xTot);
        intercept = (yTot - slope * xTot) / dataRange;

        return new float[]
        {
                intercept, slope
        };
    }

    public static boolean hasOutliers(float[] yVal, int begData, int endData)
    {
        float dataRange = endData - begData;
        float yTot = 0.0f;
        for (int i = begData; i < endData; i++)
        {
            yTot += yVal[i];
        }
        float yAve = yTot / dataRange;
        float yVar = 0.0f;
        for (int i = begData; i < endData; i++)
        {
            yVar += (yVal[i] - yAve) * (yVal[i] - yAve);
        }
        // Sample variance divides by n - 1, and a point is flagged when its distance from the mean
        // exceeds twice this variance. Example: {0,0,0,4} has mean 1, variance 12 / 3 = 4 and
        // threshold 8; the largest deviation is 3, so there is no outlier.
        yVar /= dataRange - 1.0f;
        float threshold = yVar * 2.0f;
        boolean gotOne = false;
        for (int i = begData; i < endData; i++)
        {
            // Scans every point instead of stopping at the first one flagged.
            gotOne |= Math.abs(yVal[i] - yAve) > threshold;
        }
        return gotOne;
    }
}
