/*
 * Converts Remainder to and from JSON as a nullable long "value" and a "venue_id" string. Parsing
 * uses the same key-by-key walk as the other mappers and skips unknown keys. Serializing writes
 * venue_id every time and value only when it is set.
 */
package com.jalrafen.coffee_automatization.model.type10;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Remainder$$JsonObjectMapper extends JsonMapper<Remainder> {

  @Override
  public Remainder parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Remainder _parse(JsonParser jsonParser) throws IOException {
    Remainder instance = new Remainder();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Remainder instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("value".equals(fieldName)) {
      // A JSON null gives a null Long; any other token goes through getValueAsLong, so a string
      // such as "12" gives 12, and a value it cannot convert gives 0.
      instance.setValue(jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null);
    } else if ("venue_id".equals(fieldName)) {
      // getValueAsString returns the given default, null, for a JSON null or for an object or
      // array value.
      instance.setVenueId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Remainder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Remainder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null value is omitted.
    if (object.getValue() != null) {
      jsonGenerator.writeNumberField("value", object.getValue().longValue());
    }
    // Unlike value, venue_id is always written, and a null id comes out as JSON null.
    jsonGenerator.writeStringField("venue_id", object.getVenueId());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
