package com.prirerex.Android.browseview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.CardMatrix;

/**
 * Lays the cards of a BrowseView out on its grid: each card at the cell where the CardMatrix put
 * it, spanning its template's cells; a full-width card (template width -1) spans the lateral
 * margins too. The adapter's last item, the spinning wheel, goes below the last row while more
 * cards can be loaded. Scrolls vertically.
 */
public class BrowseViewLayoutManager extends RecyclerView.LayoutManager
{
	/**
	 * Told when the spinning wheel is laid out on screen, i.e. the user reached the end of the
	 * loaded cards.
	 */
	public interface LoadMoreListener
	{
		void onLoadMoreShown();
	}

	/**
	 * Cards this far outside the screen are still laid out, so short scrolls show no gaps.
	 */
	private static final float EXTRA_SPACE_RATIO = 0.5f;

	private final BrowseView _browseView;
	private final LoadMoreListener _loadMoreListener;
	private int _scrollY = 0;
	private int _spinnerHeight = 0;
	private boolean _hasMore = false;

	public BrowseViewLayoutManager(BrowseView browseView, LoadMoreListener loadMoreListener)
	{
		_browseView = browseView;
		_loadMoreListener = loadMoreListener;
	}

	/**
	 * Shows or hides the spinning wheel below the cards.
	 */
	public void setHasMore(boolean hasMore)
	{
		if (_hasMore != hasMore)
		{
			_hasMore = hasMore;
			requestLayout();
		}
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams()
	{
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean canScrollVertically()
	{
		return getContentHeight() > getHeight();
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
	{
		_scrollY = Math.max(0, Math.min(_scrollY, getContentHeight() - getHeight()));
		fill(recycler, state);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
	{
		final int newScrollY = Math.max(0, Math.min(_scrollY + dy, getContentHeight() - getHeight()));
		final int consumed = newScrollY - _scrollY;
		_scrollY = newScrollY;
		fill(recycler, state);
		return consumed;
	}

	@Override
	public void scrollToPosition(int position)
	{
		final CardMatrix matrix = getMatrix();
		if (matrix != null && position >= 0 && position < matrix.getCount())
		{
			_scrollY = getCardTop(matrix.get(position));
			requestLayout();
		}
	}

	@Override
	public int computeVerticalScrollOffset(RecyclerView.State state)
	{
		return _scrollY;
	}

	@Override
	public int computeVerticalScrollRange(RecyclerView.State state)
	{
		return getContentHeight();
	}

	@Override
	public int computeVerticalScrollExtent(RecyclerView.State state)
	{
		return getHeight();
	}

	/**
	 * Lays out the items that meet the visible window (and a margin around it) and recycles the
	 * others.
	 */
	private void fill(RecyclerView.Recycler recycler, RecyclerView.State state)
	{
		detachAndScrapAttachedViews(recycler);

		final CardMatrix matrix = getMatrix();
		if (matrix != null && _browseView.getCellWidth() > 0 && state.getItemCount() > 0)
		{
			final int extraSpace = (int) (getHeight() * EXTRA_SPACE_RATIO);
			final int windowTop = _scrollY - extraSpace;
			final int windowBottom = _scrollY + getHeight() + extraSpace;
			final int cardCount = Math.min(matrix.getCount(), state.getItemCount() - 1);

			for (int position = 0; position < cardCount; position++)
			{
				final Card card = matrix.get(position);
				final int top = getCardTop(card);
				final int bottom = top + getCardHeight(card);
				if (bottom > windowTop && top < windowBottom)
				{
					layoutCard(recycler.getViewForPosition(position), card, top);
				}
			}

			// The wheel is laid out as soon as the end of the rows is reached, even while it is
			// still just below the screen; its height then joins the scroll range.
			final int spinnerTop = getRowsHeight(matrix);
			if (_hasMore && cardCount < state.getItemCount() && spinnerTop <= _scrollY + getHeight())
			{
				final View spinner = recycler.getViewForPosition(cardCount);
				addView(spinner);
				measureChildWithMargins(spinner, 0, 0);
				_spinnerHeight = getDecoratedMeasuredHeight(spinner);
				layoutDecoratedWithMargins(spinner, 0, spinnerTop - _scrollY, getWidth(), spinnerTop - _scrollY + _spinnerHeight);
				_loadMoreListener.onLoadMoreShown();
			}
		}

		// Whatever is still scrapped is off the window.
		for (int i = recycler.getScrapList().size() - 1; i >= 0; i--)
		{
			recycler.recycleView(recycler.getScrapList().get(i).itemView);
		}
	}

	private void layoutCard(View view, Card card, int top)
	{
		addView(view);
		// A card with an initialized template measures itself to the template's size; until then
		// it fills its cells.
		final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
		final int width = Math.max(0, getCardWidth(card) - params.leftMargin - params.rightMargin);
		final int height = Math.max(0, getCardHeight(card) - params.topMargin - params.bottomMargin);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

		final int left = getCardLeft(card) + params.leftMargin;
		final int viewTop = top - _scrollY + params.topMargin;
		layoutDecorated(view, left, viewTop, left + view.getMeasuredWidth(), viewTop + view.getMeasuredHeight());
	}

	private CardMatrix getMatrix()
	{
		final RecyclerView.Adapter adapter = _browseView.getAdapter();
		return adapter instanceof CardAdapter ? ((CardAdapter) adapter).getCardMatrix() : null;
	}

	private boolean isFullWidth(Card card)
	{
		return card.getTemplate().getWidth() == -1;
	}

	private int getCardLeft(Card card)
	{
		return isFullWidth(card) ? 0 : _browseView.getLateralMarginPx()
				+ card.getLocation().column * (_browseView.getCellWidth() + _browseView.getGutterPx());
	}

	private int getCardTop(Card card)
	{
		return _browseView.getTopMarginPx() + card.getLocation().row * (_browseView.getCellHeight() + _browseView.getGutterPx());
	}

	private int getCardWidth(Card card)
	{
		if (isFullWidth(card))
		{
			return getWidth();
		}
		final int columns = Math.max(1, card.getTemplate().getWidth());
		return columns * _browseView.getCellWidth() + (columns - 1) * _browseView.getGutterPx();
	}

	private int getCardHeight(Card card)
	{
		final int rows = Math.max(1, card.getTemplate().getHeight());
		return rows * _browseView.getCellHeight() + (rows - 1) * _browseView.getGutterPx();
	}

	/**
	 * The top margin and every row of the matrix with the gutter below it.
	 */
	private int getRowsHeight(CardMatrix matrix)
	{
		return _browseView.getTopMarginPx() + matrix.getHeight() * (_browseView.getCellHeight() + _browseView.getGutterPx());
	}

	private int getContentHeight()
	{
		final CardMatrix matrix = getMatrix();
		if (matrix == null || _browseView.getCellWidth() <= 0)
		{
			return 0;
		}
		return getRowsHeight(matrix) + (_hasMore ? _spinnerHeight : 0);
	}
}
