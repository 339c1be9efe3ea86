// Stand-in for the library class de.bild.codec.Mongo (polymorphia): shared filters and options.
package de.bild.codec;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public final class Mongo {

    public static final ReplaceOptions UPSERT = new ReplaceOptions().upsert(true);

    private Mongo() {
    }

    public static Bson filterById(String id) {
        return Filters.eq("_id", new ObjectId(id));
    }
}
