package unnamed;

import java.util.Map;

/** 配置请求参数 */
public class RequestConfig{
  public String url;
  public int method;
  public Map<String, String> params;
  public int connectTimeout;
  public int readTimeout;
  public String body;
  public long timestamp;

  RequestConfig(){}

  /**
   * Codes 0, 1 and 3 map to get, post and delete; every other value, including 2, yields put.
   */
  public String methodName(){
    String name;
    switch(method){
      case 0: {
        name = "get";
      }break;
      case 1:{
        name = "post";
      }break;
      case 3:{
        name = "delete";
      }break;
      default:{
        name = "put";
      }break;
    }
    return name;
  }
}
