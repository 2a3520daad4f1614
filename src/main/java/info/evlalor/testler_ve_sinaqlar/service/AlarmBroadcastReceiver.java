package info.evlalor.testler_ve_sinaqlar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;
import info.evlalor.testler_ve_sinaqlar.util.UpdateScheduler;
import info.evlalor.testler_ve_sinaqlar.data.database.QuizDao;
import info.evlalor.testler_ve_sinaqlar.data.model.Note;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsStore pref=new PrefsStore(context);
        QuizDao quizDao=new QuizDao(context);
        Note setting=quizDao.getSetting("yenileme intervli");
        // Default interval is 30000 ms when no interval setting is stored.
        int value=30000;
        if(setting!=null) {
            // parameterValue must be an integer string, or parseInt throws; units turn it into milliseconds,
            // e.g. "5" with "degige" gives 300000. Any other unit leaves the raw number as
            // milliseconds.
            value = Integer.parseInt(setting.parameterValue);
            if(setting.parameterSubject.equals("degige"))
                value=value*60*1000;
            else if(setting.parameterSubject.equals("saniye"))
                value=value*1000;
            else if(setting.parameterSubject.equals("saat"))
                value=value*60*60*1000;
        }
        if(UpdateScheduler.isUpdateDue(pref,value)) {
            context.startService(new Intent(context,Updater.class));
        }
    }
}
