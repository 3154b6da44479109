/*
 * Converts ModuleType0Info to and from JSON through Jackson's streaming parser and generator, as a
 * LoganSquare JsonMapper. Parsing walks one JSON object key by key, hands "menu" and "screen" to
 * the ModuleType0InfoObject mapper and skips every other key. Serializing writes each of the two
 * members that is non-null as a nested object. The instance parse and serialize methods only
 * delegate to the static ones, which other mappers can call directly.
 */
package com.jalrafen.coffee_automatization.model.type0;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ModuleType0Info$$JsonObjectMapper extends JsonMapper<ModuleType0Info> {

  @Override
  public ModuleType0Info parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static ModuleType0Info _parse(JsonParser jsonParser) throws IOException {
    ModuleType0Info instance = new ModuleType0Info();
    // A parser that has not been advanced yet has no current token, so it is stepped once to reach
    // the object's first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any token other than an object start, such as an array or a scalar, is skipped whole and
      // null is returned instead of an empty instance.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key to its value so that parseField sees the value's first token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField ignored an object or array value because its key is unknown, this skips to
      // that value's end; it does nothing on scalars or on the end token a nested parse stops at.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(ModuleType0Info instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("menu".equals(fieldName)) {
      instance.setMenu(ModuleType0InfoObject$$JsonObjectMapper._parse(jsonParser));
    } else if ("screen".equals(fieldName)) {
      instance.setScreen(ModuleType0InfoObject$$JsonObjectMapper._parse(jsonParser));
    }
  }

  @Override
  public void serialize(ModuleType0Info object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(ModuleType0Info object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these keys into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    // Null members are left out rather than written as JSON null.
    if (object.getMenu() != null) {
      jsonGenerator.writeFieldName("menu");
      ModuleType0InfoObject$$JsonObjectMapper._serialize(object.getMenu(), jsonGenerator, true);
    }

    if (object.getScreen() != null) {
      jsonGenerator.writeFieldName("screen");
      ModuleType0InfoObject$$JsonObjectMapper._serialize(object.getScreen(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
