package com.prirerex.Android.utils;

import android.util.Log;

import com.prirerex.Android.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Writes the code coverage data of an instrumented build (the JaCoCo agent's execution data) to
 * coverage.ec in the external files folder. A build without the agent only logs that there is none.
 */
public class GenerateCoverageReport {

    public static void write() {
        try {
            // Looked up by name, so builds without the agent neither need nor load it.
            Class<?> rt = Class.forName("org.jacoco.agent.rt.RT");
            Object agent = rt.getMethod("getAgent").invoke(null);
            Method getExecutionData = agent.getClass().getMethod("getExecutionData", boolean.class);
            byte[] data = (byte[]) getExecutionData.invoke(agent, false);

            File file = new File(MainApplication.getAppContext().getExternalFilesDir(null), "coverage.ec");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            Log.i("GenerateCoverageReport", "Coverage data written to " + file);
        } catch (ClassNotFoundException e) {
            Log.w("GenerateCoverageReport", "This build carries no coverage agent");
        } catch (Exception e) {
            Log.e("GenerateCoverageReport", "Exception:", e);
        }
    }
}
