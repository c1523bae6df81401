/*
 * Works out the next-page token by comparing the new token with the one the call came with.
 */
package CalroLix;

/**
 * The next-page token of a paged call. A token equal to the one the call came with means the
 * pages are done, so it gives no next page.
 */
public class PageProvider {

	private final String currentPage;
	private String nextPage = null;

	/** currentPage is the rows@next the call came with, or none for the first page. */
	public PageProvider(String currentPage) {
		// An empty or missing token counts as "0", so a next page of "0" on the first call ends
		// paging.
		this.currentPage = StringUtils.defaultIfEmpty(currentPage, "0");
	}

	public void setNextPage(String page) {
		// For example, a call that came with "4" and is told "4" gets null, which ends paging;
		// told "6", it gets "6".
		nextPage = currentPage.equals(page) ? null : page;
	}

	public String getNextPage() {
		return nextPage;
	}
}
