/*
 * Wraps the list of News items from a response. Parcel data is a typed list, so reading needs
 * News.CREATOR to rebuild each item.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NewsData {
	private List<News> news;

	public NewsData() {
	}

	public List<News> getNews() {
		return news;
	}

	/**
	 * readTypedList fills the given list, so it is created first; its pairing with writeTypedList
	 * keeps the two sides in step.
	 */
	protected NewsData(Parcel in) {
        news = new ArrayList<>();
        in.readTypedList(news, News.CREATOR);
    }

    public static final Parcelable.Creator<NewsData> CREATOR = new Parcelable.Creator<NewsData>() {
        @Override
        public NewsData createFromParcel(Parcel in) {
            return new NewsData(in);
        }

        @Override
        public NewsData[] newArray(int size) {
            return new NewsData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(news);
    }
}
