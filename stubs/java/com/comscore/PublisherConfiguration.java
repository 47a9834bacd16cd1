// Stand-in for the comScore analytics SDK (publisher client configuration): holds the publisher id
// given to its Builder.
package com.comscore;

public class PublisherConfiguration {

	private final String publisherId;

	private PublisherConfiguration(String publisherId){
		this.publisherId = publisherId;
	}

	public String getPublisherId(){
		return publisherId;
	}

	public static class Builder {

		private String publisherId;

		public Builder publisherId(String publisherId){
			this.publisherId = publisherId;
			return this;
		}

		public PublisherConfiguration build(){
			return new PublisherConfiguration(publisherId);
		}
	}
}
