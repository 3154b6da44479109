/*
 * Converts AdditionOrderFields, an int type plus a list of Field objects, to and from JSON.
 * Parsing uses the shared key-by-key walk; a "fields" array is read element by element through
 * Field's mapper. Serializing writes the list back as an array, followed by type.
 */
package com.jalrafen.coffee_automatization.model.type3;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AdditionOrderFields$$JsonObjectMapper extends JsonMapper<AdditionOrderFields> {

  @Override
  public AdditionOrderFields parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static AdditionOrderFields _parse(JsonParser jsonParser) throws IOException {
    AdditionOrderFields instance = new AdditionOrderFields();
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

  public static void parseField(AdditionOrderFields instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fields".equals(fieldName)) {
      // Only an array fills the list; any other value, JSON null included, sets fields to null and
      // replaces the empty list the class starts with.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Field> collection1 = new ArrayList<Field>();
        // Each step lands on an element's first token, and Field's parser consumes an object up to
        // its end. A non-object element makes it return null, so [{...}, 5, {...}] yields two
        // Fields.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Field value1 = Field$$JsonObjectMapper._parse(jsonParser);
          if (value1 != null) {
            collection1.add(value1);
          }
        }
        instance.setFields(collection1);
      } else {
        instance.setFields(null);
      }
    } else if ("type".equals(fieldName)) {
      // A value that getValueAsInt cannot convert gives 0, the same as when the key is absent.
      instance.setType(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(AdditionOrderFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(AdditionOrderFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Field> lslocalfields = object.getFields();
    // A null list is left out entirely, and null elements are skipped, so the written array holds
    // only objects.
    if (lslocalfields != null) {
      jsonGenerator.writeFieldName("fields");
      jsonGenerator.writeStartArray();

      for (Field element1 : lslocalfields) {
        if (element1 != null) {
          Field$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    // type is always written, as 0 if it was never set.
    jsonGenerator.writeNumberField("type", object.getType());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
