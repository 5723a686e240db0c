package com.zenvoro.focus.Utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.zenvoro.focus.R;
import com.google.firebase.database.FirebaseDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Besides acting as the Application (onCreate below), this class is also built with new as a plain
 * date helper. Only the instance the system creates gets onCreate called.
 */
public class DateUtil extends Application {
    //Usada para guardar el momento actual, como la clase Date
    private Date date;
    //Usada para convertir el objeto Date en un String que represente dicho objeto
    SimpleDateFormat dateFormat;
    Context mContext;

    public DateUtil(Context context) {
        //Guardamos el context en una variable global
        this.mContext = context;
        //Inicializamos date como la fecha actual
        this.date = new Date();
        //Inicializamos dateFormat como el formato que vamos a utilizar para todas las fechas en la aplicación (dia/mes/año)
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }

    /**
     * This constructor leaves mContext null, so getPrevFiveDaysStrings and switchFrecuencia need
     * an instance built with the Context constructor.
     */
    public DateUtil() {
        date = new Date();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase requires persistence to be enabled before any other use of the database
        // instance, which is why it is done at application start.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }


    //FUNCIONES PARA METAS //TAREAS
    public String getTodayString(){
        //Convierte la fecha a formato String
        return dateFormat.format(date);
    }
    /**
     * 604800000 = 7 days × 24 h × 3600 s × 1000 ms. The result is the local midnight of the day
     * reached, as the calendar screens match a day's start.
     */
    public Long getMillisFromOneWeek(){
        Date fecha = new Date();
        //Obtenemos el tiempo en milisegundos una semana despues a este momento
        return convertStringToDateInMillis(dateFormat.format(new Date(fecha.getTime() + 604800000)));
    }
    /**
     * 157784760000 = 5 × 365.2425 days × 86400000 ms, which is five average Gregorian years rather
     * than five calendar dates ahead; the result is the local midnight of the day reached.
     */
    public Long getMillisFromFiveYears(){
        Date fecha = new Date();
        //Obtenemos el tiempo en milisegundos 5 años despues a este momento
        return convertStringToDateInMillis(dateFormat.format(new Date(fecha.getTime() + 157784760000L)));
    }
    //Obtener la key de un Hashmap a partir de su valor
    public Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    //Devuelve un array con el día actual y los 4 días previos, en milisegundos
    public String[] getPreviousFiveDaysInMillis(){
        // Calendar.add by DATE moves across month and year boundaries and keeps local midnight
        // even on 23 h or 25 h DST days, which subtracting 86400000 would not.
        Calendar calendar = Calendar.getInstance();
        /// today day of month will be
        calendar.add(Calendar.DATE, 0);
        /// set to start of day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        /// reset minute, second and millisecond
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //En la primera posición se guarda el millis de hoy, en las siguientes los de los días anteriores
        String[] millis = new String[5];
        // The values are stored as decimal strings of epoch milliseconds, in the same form that
        // convertMillisToDate and convertMillisToStringDate parse back.
        millis[0] =  calendar.getTimeInMillis()+"";
        for (int i = 1; i < 5; i++) {
            calendar.add(Calendar.DATE, -1); // get previous day.
            //Ahora en millis[1] el numero no es el mismo, ya que es de ayer. Y así sucesivamente.
            millis[i] = calendar.getTimeInMillis()+ "";
        }
        return millis;
    }

    //Convierte un String en milisegundos referente a una fecha a un objeto fecha
    public Date convertMillisToDate(String millis){
        Calendar cal = Calendar.getInstance();
        // A null or non-numeric string throws NumberFormatException.
        cal.setTimeInMillis(Long.parseLong(millis));
        return cal.getTime();
    }

    public Long convertStringToDateInMillis(String string){
        // The parse is lenient by default, so out-of-range fields roll over, e.g. "32/01/2021"
        // becomes 1 February. The result is local midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date1 = null;
        try {
            date1 = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime();
    }
    //Convierte los milisegundos de un "Calendar" hasta fecha dd/MM/yyyy, el mismo formato de "dateFormat"
    public String convertMillisToStringDate(String millis){

        Calendar cal = Calendar.getInstance();

        // Null input gives an empty string. A non-numeric string still throws
        // NumberFormatException.
        if(millis != null){
            cal.setTimeInMillis(Long.parseLong(millis));
            Date date = cal.getTime();

            return dateFormat.format(date);
        }
        else
            return "";

    }

    public String getMonthFromStringDate(String date){
        // This expects the dd/MM/yyyy form: in "07/03/2021", characters 3 and 4 give "03". A
        // string shorter than 5 characters throws.
        return date.substring(3,5).trim();
    }


    //FUNCIONES PARA ESTADISTICAS
    //Devuelve el número de días completos entre dos fechas
    public int daysBetween(Date d1, Date d2){
        // Integer division truncates. For example, 47 hours gives 1 day. The result is negative
        // when d2 is before d1, and an interval containing a 23 h DST day can come out one day
        // short.
        return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public Date getToday(){
        return Calendar.getInstance().getTime();

    }

    /**
     * Returns five labels, today first, each "WEEKDAY\n day", e.g. "MON\n 07". It needs mContext.
     */
    public String[] getPrevFiveDaysStrings(){
        //Formateador y calendario para devolver el dia exclusivamente en numeros
        Locale currentLocale = mContext.getResources().getConfiguration().locale;
        //Cogemos el lenguaje actual del teléfono
        SimpleDateFormat formatterDia = new SimpleDateFormat("dd", currentLocale);
        SimpleDateFormat formatterSemana = new SimpleDateFormat("EEE", currentLocale);

        Calendar today = Calendar.getInstance();
        Date dateDia = today.getTime();
        String dayString1 = formatterDia.format(dateDia);
        String days[] = new String[5];
        days[0] = dayString1;

        Calendar todaySemana = Calendar.getInstance();
        //Le pasamos DAY_OF_WEEK por parametro para obtener el día el curso del calendario
        String dayWeek1 = todaySemana.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale);

        String diasSemana[] = new String[5];
        //En primera posicion el dia actual de la semana
        diasSemana[0] = dayWeek1;
        //Sacamos fechas en posiciones siguientes de 1 a 4 (ayer, anteayer, hace tres,...)
        for (int i = 1; i < 5; i++) {
            // get previous day.
            today.add(Calendar.DATE, -1);
            Date dateStringDiaX = today.getTime();
            //Recibimos formateados el dia del mes y luego el dia de la semana en el calendario para yo asignarlos
            String dayStringX = formatterDia.format(dateStringDiaX);
            days[i] = dayStringX;

            // Subtracting one DAY_OF_WEEK moves the date back one day, just like DATE on the other
            // calendar, so both calendars stay on the same day.
            todaySemana.add(Calendar.DAY_OF_WEEK, -1);
            Date dateStringsemanaX = todaySemana.getTime();
            String dayStringSemanaX = formatterSemana.format(dateStringsemanaX);
            diasSemana[i] = dayStringSemanaX;
        }

        String[] daysWeekComplete = new String[5];
        for( int i = 0; i < 5; i++)
            daysWeekComplete[i] = diasSemana[i].toUpperCase() + "\n " + days[i];

        return daysWeekComplete;
    }

    /**
     * Only zero-padded two-digit months match, as produced by getMonthFromStringDate. "1" or "13"
     * returns an empty string.
     */
    public String convertMonthStringFromNumberString(String mes) {
        switch (mes) {
            case "01":
                return "Enero";
            case "02":
                return "Febrero";
            case "03":
                return "Marzo";
            case "04":
                return "Abril";
            case "05":
                return "Mayo";
            case "06":
                return "Junio";
            case "07":
                return "Julio";
            case "08":
                return "Agosto";
            case "09":
                return "Septiembre";
            case "10":
                return "Octubre";
            case "11":
                return "Noviembre";
            case "12":
                return "Diciembre";
            default:
                return "";
        }
    }

    /**
     * Indices 0 to 4 map to five colours. Any other index returns 0, which as an ARGB colour is
     * fully transparent.
     */
    public int switchColor(int index) {
        switch (index) {
            case 0:
                return Color.parseColor("#f1c40f");
            case 1:
                return Color.parseColor("#f39c12");
            case 2:
                return Color.parseColor("#e67e22");
            case 3:
                return Color.parseColor("#d35400");
            case 4:
                return Color.parseColor("#c0392b");
        }
        return 0;
    }

    /**
     * Values 0 to 6 map to localized resource strings. Any other value returns a fixed literal
     * that is not localized.
     */
    public String switchFrecuencia(int numero){
        String frecuencia;

        switch (numero)
        {
            case 0:
                frecuencia = mContext.getResources().getString(R.string.diariamente);
                break;
            case 1:
                frecuencia = mContext.getResources().getString(R.string.semanalmente);
                break;
            case 2:
                frecuencia = mContext.getResources().getString(R.string.dos_por_semana);
                break;
            case 3:
                frecuencia = mContext.getResources().getString(R.string.tres_por_semana);
                break;
            case 4:
                frecuencia = mContext.getResources().getString(R.string.cuatro_por_semana);
                break;
            case 5:
                frecuencia = mContext.getResources().getString(R.string.cinco_por_semana);
                break;
            case 6:
                frecuencia = mContext.getResources().getString(R.string.seis_por_semana);
                break;
            default:
                frecuencia = "Frecuencia indeterminada";
                break;
        }
        return frecuencia;
    }

}
