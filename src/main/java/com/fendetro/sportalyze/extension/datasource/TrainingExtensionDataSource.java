/*
 * Builds the "trainings today" card. onCreate opens a training service and a measure service.
 * loadExtension sums today's training durations and calories and appends the latest weight.
 * onClose closes both services. The services exist only after onCreate, so loadExtension and
 * onClose depend on open having run first.
 */
package com.fendetro.sportalyze.extension.datasource;

import android.content.Context;
import android.graphics.Color;

import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.extension.DurationExtensionValue;
import com.fendetro.sportalyze.extension.ExtensionElement;
import com.fendetro.sportalyze.extension.ExtensionValue;
import com.fendetro.sportalyze.service.MeasureService;
import com.fendetro.sportalyze.service.SimpleTrainingService;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardSimpleTrainingService;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class TrainingExtensionDataSource extends ExtensionDataSource {

    private Context context;

    private SimpleTrainingService tService;

    private MeasureService mService;

    public TrainingExtensionDataSource(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        tService = new StandardSimpleTrainingService(context);
        mService = new StandardMeasureService(context);

        // Runs after the services are created and clears the stored element.
        super.onCreate();
    }

    @Override
    public ExtensionElement loadExtension() {
        ExtensionElement extension = new ExtensionElement();
        List<ExtensionValue> values = new ArrayList<ExtensionValue>();
        extension.setName(context.getString(R.string.text_trainings_today));
        extension.setColor(Color.DKGRAY);

        // Gets Training data
        List<SimpleTraining> trainings = tService.getTrainingsByDay(new GregorianCalendar());
        Measure lastMeasure = mService.getLatestMeasure();

        // Sums the data up
        long sumDur = 0;
        // Durations are summed as long and calories as int. With no trainings today, both stay 0
        // and the card still shows both values.
        int sumKcal = 0;
        for (SimpleTraining t : trainings) {
            sumDur += t.getDuration();
            sumKcal += t.getKcal();
        }

        // Puts data into Values
        values.add(new DurationExtensionValue(context.getString(R.string.duration), sumDur));
        values.add(new ExtensionValue(context.getString(R.string.calories), sumKcal, "kcal"));
        // Weight is added only when a measure exists, so the card holds two or three values.
        if (lastMeasure != null) {
            values.add(new ExtensionValue(context.getString(R.string.text_weight), lastMeasure.getWeight(), "kg"));
        }

        // Sets values to extension
        extension.setValues(values);

        return extension;
    }

    @Override
    public void onClose() {
        // The services are null until onCreate runs, so closing without a prior open throws here.
        tService.close();
        mService.close();

        super.onClose();
    }

}
