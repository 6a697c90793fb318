/*
 * Turns one flat event JSON object into a TvEvent by reading the same object several times. It is
 * read once as TvEventData, then as a Movie if a movieId key is present or as a TvShow otherwise,
 * so exactly one of the two is set. Banner ads are built last from the frames under templating.
 */
package ro.ixvibex.mobile.tvschedule.model.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IxvibexAdParams;
import ro.ixvibex.mobile.tvschedule.model.Movie;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.model.TvEventData;
import ro.ixvibex.mobile.tvschedule.model.TvShow;

public class TvEventDeserializer implements JsonDeserializer<TvEvent>{

	@Override
	public TvEvent deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		TvEvent tvEvent=new TvEvent();
		tvEvent.setTvEventData(context.<TvEventData>deserialize(json, TvEventData.class));
		// The element must be a JSON object; any other shape makes this cast fail.
		JsonObject root=(JsonObject) json;
		// has is true even when movieId holds JSON null, and that case still routes to Movie.
		if(root.has("movieId")){
			tvEvent.setMovie(context.<Movie>deserialize(json, Movie.class));
		}else{
			tvEvent.setTvShow(context.<TvShow>deserialize(json, TvShow.class));
		}
		JsonElement templatingElement=root.get("templating");
		if(templatingElement!=null && templatingElement.isJsonObject()){
			JsonObject templatingObject=(JsonObject) templatingElement;
			JsonElement framesElement=templatingObject.get("frames");
			if(framesElement!=null && framesElement.isJsonArray()){
				// Each frame becomes a Ixvibex banner ad. Missing, non-array or empty frames
				// leave ads null.
				@SuppressWarnings("unchecked")
				IxvibexAdParams[] adParams=context.<IxvibexAdParams[]>deserialize(framesElement,IxvibexAdParams[].class);
				AdData<IxvibexAdParams>[] adData=null;
				if(adParams!=null && adParams.length>0){
					adData=new AdData[adParams.length];
					for(int i=0;i<adParams.length; i++){
						// A frames array of two objects thus yields two IXVIBEX banner ads in the
						// same order.
						adData[i]=new AdData<IxvibexAdParams>(AdSource.IXVIBEX, AdType.BANNER, adParams[i]);
					}
					tvEvent.setAds(adData);
				}
			}
		}
		return tvEvent;
	}

}
