// Stand-in for the library interface de.bild.codec.TypeCodecProvider (polymorphia): a codec provider for property types, handed to the driver's POJO codec.
package de.bild.codec;

import org.bson.codecs.pojo.PropertyCodecProvider;

public interface TypeCodecProvider extends PropertyCodecProvider {
}
