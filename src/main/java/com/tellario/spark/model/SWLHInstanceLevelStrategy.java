/*
 * Entity that ties an instance id to a strategy, a type, an execution type and a set of extra
 * properties. The three enums are held as constants, but their getters and setters are
 * @JsonIgnore, so Jackson reads and writes them through the int-code accessors. The Typesafe
 * Config likewise travels as JSON text through getAdditionalPropsValue and
 * setAdditionalPropsValue.
 */
package com.tellario.spark.model;

import com.tellario.core.model.Entity;
import com.tellario.core.model.org.SWLHStrategy;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

public class SWLHInstanceLevelStrategy extends Entity {
  private long instanceId;
  private SWLHStrategy swlhStrategy;
  private SWLHType swlhType;
  private SWLHExecutionType swlhExecutionType;
  @JsonIgnore
  private Config additionalProps = ConfigFactory.empty();

  public SWLHInstanceLevelStrategy(){}
  /**
   * Each int code goes through its enum's valueOf(int), so an unknown type or execution code
   * leaves that field null. A null props string keeps the empty config.
   */
  public SWLHInstanceLevelStrategy(Long id, long instanceId, int swlhStrategy, int swlhType, int swlhExecutionType, String additionalProps){
    super(id);
    this.instanceId = instanceId;
    this.swlhStrategy = SWLHStrategy.valueOf(swlhStrategy);
    this.swlhType = SWLHType.valueOf(swlhType);
    this.swlhExecutionType = SWLHExecutionType.valueOf(swlhExecutionType);
    setAdditionalPropsValue(additionalProps);
  }

  /**
   * Adds double quotes with no escaping, so abc becomes "abc" and a null argument becomes "null"
   * in quotes.
   */
  public static String wrapInQuotes(String string){
    return "\"" + string + "\"";
  }

  @JsonIgnore
  public Config getAdditionalProps() {
    return additionalProps;
  }
  @JsonIgnore
  public void setAdditionalProps(Config additionalProps) {
    this.additionalProps = additionalProps;
  }
  public long getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(long instanceId) {
    this.instanceId = instanceId;
  }

  @JsonIgnore
  public SWLHStrategy getSwlhStrategy() {
    return swlhStrategy;
  }
  @JsonIgnore
  public void setSwlhStrategy(SWLHStrategy swlhStrategy) {
    this.swlhStrategy = swlhStrategy;
  }
  public int getSwlhStrategyValue() {
    return swlhStrategy.getValue();
  }
  public void setSwlhStrategyValue(int swlhStrategy) {
    this.swlhStrategy = SWLHStrategy.valueOf(swlhStrategy);
  }

  @JsonIgnore
  public SWLHType getSwlhType() {
    return swlhType;
  }
  @JsonIgnore
  public void setSwlhType(SWLHType swlhType) {
    this.swlhType = swlhType;
  }
  /**
   * If the type is null, for example after setSwlhTypeValue(8) because SWLHType has no code 8,
   * this throws NullPointerException.
   */
  public int getSwlhTypeValue() {
    return swlhType.getValue();
  }
  public void setSwlhTypeValue(int swlhType) {
    this.swlhType = SWLHType.valueOf(swlhType);
  }
  @JsonIgnore
  public SWLHExecutionType getSWLHExecutionType() {
    return swlhExecutionType;
  }
  @JsonIgnore
  public void setSWLHExecutionType(SWLHExecutionType swlhExecutionType) {
    this.swlhExecutionType = swlhExecutionType;
  }
  /**
   * Goes through the getter and throws NullPointerException when the execution type is null, for
   * example after an unmatched code such as 5.
   */
  public int getSWLHExecutionTypeValue() {
    return getSWLHExecutionType().getValue();
  }
  public void setSWLHExecutionTypeValue(int swlhExecutionType) {
    this.setSWLHExecutionType(SWLHExecutionType.valueOf(swlhExecutionType));
  }

  /**
   * Config is immutable, so withValue builds a new config that replaces the held one. The path is
   * a dotted expression, so "a.b" with "x" nests the value, and the stored value is always a
   * string.
   */
  public void setAdditionalProp(String path, String value) {
    setAdditionalProps(getAdditionalProps()
            .withValue(path, ConfigValueFactory.fromAnyRef(value)));
  }
  /**
   * Renders the root object as indented JSON without comments, so after
   * setAdditionalProp("a.b","x") the text holds {"a":{"b":"x"}} spread over several lines.
   */
  public String getAdditionalPropsValue(){
    return getAdditionalProps().root().render(ConfigRenderOptions.concise().setFormatted(true));
  }
  /**
   * Merges rather than replaces: the parsed keys win and the existing keys stay. For example,
   * holding {a:1,b:2} and parsing "{a:3}" gives {a:3,b:2}. Null input changes nothing, and text
   * that cannot be parsed makes parseString throw.
   */
  public void setAdditionalPropsValue(String additionalProps){
    if(additionalProps != null){
      setAdditionalProps(ConfigFactory.parseString(additionalProps).withFallback(getAdditionalProps()));
    }
  }
}
