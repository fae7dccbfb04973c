package com.bradato.example;

import com.bradato.client.ContentFeeder;
import com.bradato.platform.service.RemoteSearchClient;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.SearchDocument;

import java.io.InputStream;
import java.net.URL;

/**
 * The README's example: feeds a few documents with ContentFeeder, which finds the platform
 * through ZooKeeper ({@code -DAIE_ZOOKEEPER=host:port}), searches them with RemoteSearchClient at
 * the platform's receiver (arguments: host and port, by default localhost 17001), and reads
 * stored content back through an {@code acs:} URL
 * ({@code -Djava.protocol.handler.pkgs=sun.net.www.protocol}).
 */
public final class FeedAndSearch {

  private FeedAndSearch() {
  }

  public static void main(final String[] args) throws Exception {
    final String host = args.length > 0 ? args[0] : "localhost";
    // 17001 is the default receiver port named in the class comment.
    final int port = args.length > 1 ? Integer.parseInt(args[1]) : 17001;

    // Closing the feeder ends the try block before the search runs.
    try (ContentFeeder feeder = new ContentFeeder()) {
      final String[] titles = {"Red apples", "Green apples", "Blue plums"};
      for (int i = 0; i < titles.length; i++) {
        final IngestDocument doc = new IngestDocument("example-" + (i + 1));
        doc.addValue("title", titles[i]);
        feeder.feed(doc);
      }
      // content of 64 KB or more goes to the content store
      final ContentPointer manual = feeder.put("manual", new byte[100 * 1024]);
      // Commit after all feeds and the put, so waitForCompletion covers all of them.
      feeder.commit();
      System.out.println("fed 3 documents, complete: " + feeder.waitForCompletion());
      // Opening an "acs:" URL needs the protocol handler property from the class comment.
      try (InputStream in = new URL("acs://" + manual.getStoreName() + "/" + manual.getId()).openStream()) {
        System.out.println("read " + in.readAllBytes().length + " bytes from the content store");
      }
    }

    for (final SearchDocument doc : new RemoteSearchClient(host, port, false).search("apples").getDocuments()) {
      System.out.println(doc);
    }
  }
}
