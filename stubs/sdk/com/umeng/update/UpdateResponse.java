// Stands in for the Umeng update service's UpdateResponse, an outside update service that is not
// rebuilt here. The stand-in never has an update to describe, so it answers with none.
package com.umeng.update;

public class UpdateResponse {
}
