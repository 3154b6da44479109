/*
 * Converts GeoPushInfo to and from JSON, mapping snake_case keys such as "days_without_order" to
 * its fields. Parsing follows the shared key-by-key walk and dispatches each key in parseField; a
 * "points" array goes through Point's mapper, and unknown keys are skipped. Serializing writes
 * every mapped field in a fixed order and drops only a null timestamp or a null points list. The
 * pushed flag is neither read nor written.
 */
package com.jalrafen.coffee_automatization.model.type5geopush;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GeoPushInfo$$JsonObjectMapper extends JsonMapper<GeoPushInfo> {

  @Override
  public GeoPushInfo parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static GeoPushInfo _parse(JsonParser jsonParser) throws IOException {
    GeoPushInfo instance = new GeoPushInfo();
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

  public static void parseField(GeoPushInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("days_without_order".equals(fieldName)) {
      // A value that getValueAsInt cannot convert gives 0, the same result as an absent key; this
      // holds for both day counts.
      instance.setDaysWithoutOrder(jsonParser.getValueAsInt());
    } else if ("days_without_push".equals(fieldName)) {
      instance.setDaysWithoutPush(jsonParser.getValueAsInt());
    } else if ("head".equals(fieldName)) {
      instance.setHead(jsonParser.getValueAsString(null));
    } else if ("last_order".equals(fieldName)) {
      // getValueAsBoolean treats a nonzero integer as true, so "last_order": 1 gives true; tokens
      // it cannot interpret give false.
      instance.setLastOrder(jsonParser.getValueAsBoolean());
    } else if ("last_order_timestamp".equals(fieldName)) {
      // A JSON null keeps the timestamp null; any other token is read with getValueAsLong.
      instance.setLastOrderTimestamp(jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null);
    } else if ("points".equals(fieldName)) {
      // A non-array value, JSON null included, sets points to null rather than to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Point> collection1 = new ArrayList<Point>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element makes Point's parser return null, and the null check drops it, so
          // [{...}, null] yields one Point.
          Point value1 = Point$$JsonObjectMapper._parse(jsonParser);
          if (value1 != null) {
            collection1.add(value1);
          }
        }
        instance.setPoints(collection1);
      } else {
        instance.setPoints(null);
      }
    } else if ("text".equals(fieldName)) {
      instance.setText(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GeoPushInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(GeoPushInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("days_without_order", object.getDaysWithoutOrder());
    jsonGenerator.writeNumberField("days_without_push", object.getDaysWithoutPush());
    // head and text are always written, as JSON null when unset, unlike the timestamp and the
    // points list.
    jsonGenerator.writeStringField("head", object.getHead());
    jsonGenerator.writeBooleanField("last_order", object.isLastOrder());
    // A null timestamp, as parsed from input without "last_order_timestamp", is omitted.
    if (object.getLastOrderTimestamp() != null) {
      jsonGenerator.writeNumberField("last_order_timestamp", object.getLastOrderTimestamp().longValue());
    }
    List<Point> lslocalpoints = object.getPoints();
    // A null points list is left out entirely, and null elements are skipped inside the array.
    if (lslocalpoints != null) {
      jsonGenerator.writeFieldName("points");
      jsonGenerator.writeStartArray();

      for (Point element1 : lslocalpoints) {
        if (element1 != null) {
          Point$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeStringField("text", object.getText());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
