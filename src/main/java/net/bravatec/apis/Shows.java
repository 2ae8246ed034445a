/*
 * Holds the shows from a response and splits them by expiry time into present ones (ending now or
 * later) and past ones (already ended), with each split sorted by start time. Parcel data is a
 * typed list of Shows.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Shows implements Parcelable {
	private List<Show> shows;
	
	public Shows() {
	}

	public List<Show> getShows() {
		return shows;
	}
	
	/**
	 * Keeps shows whose expiry is at or after the current moment; for example, a show ending in an
	 * hour is kept here, while one that ended a minute ago goes to getPastShows. A show whose
	 * expiry fails to parse is skipped and appears in neither list.
	 */
	public List<Show> getPresentShows() {
		List<Show> list = new ArrayList<Show>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar actualTime = Calendar.getInstance();
		
		for (Show show : shows) 
			try {
				Date expireDate = sdf.parse(show.getExpireDate()); 
				Calendar showDate = Calendar.getInstance(); 
				showDate.setTime(expireDate);
				if(actualTime.getTimeInMillis()<=showDate.getTimeInMillis()) 
					list.add(show);
			} catch (ParseException e) {
				// Nothing to do here, move on.
			}
		java.util.Collections.sort(list, new ShowComparator());
		return list;
	}

	/**
	 * The exact complement of getPresentShows for parseable expiries: only an expiry strictly
	 * earlier than now counts.
	 */
	public List<Show> getPastShows() {
		List<Show> list = new ArrayList<Show>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar actualTime = Calendar.getInstance();
		
		for (Show show : shows) 
			try {
				Date expireDate = sdf.parse(show.getExpireDate()); 
				Calendar showDate = Calendar.getInstance(); 
				showDate.setTime(expireDate);
				if(actualTime.getTimeInMillis()>showDate.getTimeInMillis()) 
					list.add(show);
			} catch (ParseException e) {
				// Nothing to do here, move on.
			}
		java.util.Collections.sort(list, new ShowComparator());
		return list;
	}
	
    protected Shows(Parcel in) {
        shows = new ArrayList<Show>();
        in.readTypedList(shows, Show.CREATOR);
    }

    public static final Creator<Shows> CREATOR = new Creator<Shows>() {
        @Override
        public Shows createFromParcel(Parcel in) {
            return new Shows(in);
        }

        @Override
        public Shows[] newArray(int size) {
            return new Shows[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swaps null for an empty list so the reader always gets a list; the field itself is
        // changed.
        if(shows == null) shows = new ArrayList<Show>();
        dest.writeTypedList(shows);
    }

    /**
     * An inner class, so each comparator holds a reference to its Shows; it keeps its own
     * formatter for start times.
     */
    public class ShowComparator implements Comparator<Show> {
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	@Override
    	public int compare(Show show1, Show show2) {

    		Calendar calendar1 = Calendar.getInstance();
    		Calendar calendar2 = Calendar.getInstance(); 
    		int result = 0;

    		try {
    			calendar1.setTime(sdf.parse(show1.getTime()));
    			calendar2.setTime(sdf.parse(show2.getTime()));

    			if (calendar1.getTimeInMillis() < calendar2.getTimeInMillis())
    				result = -1;
    			else if (calendar1.getTimeInMillis() != calendar2.getTimeInMillis())
    				result = 1;
    			
    		} catch (ParseException e) {
    			// Nothing to do here, move on
    		}
     		return result;
    	}		
    }
}
